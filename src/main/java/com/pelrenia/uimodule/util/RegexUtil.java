/*
 * Compiled regular expressions for form input (names, ID and license numbers, phone, email,
 * password, postcode, codes), each paired with a static checker. Every checker calls matches(), so
 * the whole string must fit the pattern, and a null argument throws NullPointerException from
 * Pattern.matcher.
 */
package com.pelrenia.uimodule.util;

import java.util.regex.Pattern;

public class RegexUtil {
	public static final String FOLDER_NAME_REGEX = "^[\u4e00-\u9fa5a-zA-Z0-9]{1,25}$";
	public static final Pattern FOLDER_NAME_PATTERN = Pattern.compile(FOLDER_NAME_REGEX);
	
	/**
	 * Both full-width and ASCII parentheses are allowed, but digits are not.
	 */
	public static final String COMPANY_NAME_REGEX = "^[\u4e00-\u9fa5a-zA-Z（）()]{1,60}$";
	public static final Pattern COMPANY_NAME_PATTERN = Pattern.compile(COMPANY_NAME_REGEX);
	
	/**
	 * There is no $ anchor, yet matches() still requires the whole name: up to 40 letters, dots or
	 * Chinese characters.
	 */
	public static final String PERSON_NAME_REGEX = "^[a-zA-Z.\u4e00-\u9fa5]{1,40}";
	public static final Pattern PERSON_NAME_PATTERN = Pattern.compile(PERSON_NAME_REGEX);
	

	public static final String LICENSE_ID_REGEX = "[0-9]{15}";
	public static final Pattern LICENSE_PATTERN = Pattern.compile(LICENSE_ID_REGEX);

	// 身份证号
	public static final String ID_CARD_REGEX = "^(\\d{14}|\\d{17})(\\d|[xX])$";
	/**
	 * 14 or 17 digits plus a final digit or x/X, so 15 or 18 characters in all; 17 digits followed
	 * by X passes.
	 */
	public static final Pattern ID_CARD_PATTERN = Pattern.compile(ID_CARD_REGEX);
	
	/**
	 * Area code and number joined by a hyphen: 3+8 digits like 010-12345678 or 4+7 like
	 * 0755-1234567.
	 */
	public static final String PHONE_REGEX = "\\d{3}-\\d{8}|\\d{4}-\\d{7}";
	public static final Pattern PHONE_PATTERN = Pattern.compile(PHONE_REGEX);	
	//微信号验证
	
	public static final String WEIXIN_REGEX = "^[A-Za-z][a-zA-Z0-9_-]{5,19}$";
	public static final Pattern WEIXIN_PATTERN = Pattern.compile(WEIXIN_REGEX);
	//电子邮箱正则
	public static final String EMAIL_REGEX = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})$";
	public static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);

	// 手机号码判断的正则表达式
	public static final String MOBILE_REGEX = "^[1][34578][0-9]{9}$";
	/**
	 * Eight uppercase letters or digits, an optional hyphen, then one more, so 9 or 10 characters.
	 */
	public static final String ORGANIZATION_REGEX = "^[A-Z0-9]{8}[-]{0,1}[A-Z0-9]{1,1}$";

	/**
	 * Eleven digits starting with 1 whose second digit is 3, 4, 5, 7 or 8.
	 */
	public static final Pattern MOBILE_PATTERN = Pattern.compile(MOBILE_REGEX);
	//密码为6-13位字符
	public static final String  PASSWORD_REGEX = "^[a-zA-Z0-9_]{6,13}$";
	public static final Pattern PASSWORD_PATTERN = Pattern.compile(PASSWORD_REGEX);

	//邮政编码正则
	public static final String ZIP_CODE_REGEX = "^\\d{6}$";
	public static final Pattern ZIP_CODE_PATTERN = Pattern.compile(ZIP_CODE_REGEX);
	//证件号码
	public static final String  PAPERS_REGEX = "^[A-Za-z0-9]*$";
	/**
	 * The * quantifier lets an empty input match.
	 */
	public static final Pattern PAPERS_PATTERN = Pattern.compile(PAPERS_REGEX);
	//组织机构代码正则
	public static final Pattern ORGANIZATION_PATTERN = Pattern.compile(ORGANIZATION_REGEX);
	//标签名：汉字、字母、数字（长度由调用方另行检查）
	public static final String LABEL_REGEX = "^[\u4e00-\u9fa5a-zA-Z0-9]+$";
	/**
	 * Needs at least one character and sets no upper limit.
	 */
	public static final Pattern LABEL_PATTERN = Pattern.compile(LABEL_REGEX);
	//验证码为6位数字
	public static final String VERIFY_CODE_REGEX = "^\\d{6}$";
	public static final Pattern VERIFY_CODE_PATTERN = Pattern.compile(VERIFY_CODE_REGEX);
	
	//文件夹名验证
	public static boolean isFolderName(String name){
		return FOLDER_NAME_PATTERN.matcher(name).matches();
	}
	
	//企业名称验证
	public static boolean isCompanyName(String name){
		return COMPANY_NAME_PATTERN.matcher(name).matches();
	}
	
	//人名验证
	public static boolean isPersonName(String name){
		return PERSON_NAME_PATTERN.matcher(name).matches();
	}
	
	//营业执照号验证
	public static boolean isLicenseId(String idString) {
		return LICENSE_PATTERN.matcher(idString).matches();
	}
	//身份证验证
	public static boolean isID_Card(String card) {
		return ID_CARD_PATTERN.matcher(card).matches();
	}
	//微信号验证
	public static boolean isWeiXinNum(String weixin) {
		return WEIXIN_PATTERN.matcher(weixin).matches();
	}
	//手机号验证
	public static boolean isMobileNum(String mobiles) {
		return MOBILE_PATTERN.matcher(mobiles).matches();
	}
	//电话号码验证
	public static boolean isPhone(String phone) {
		return PHONE_PATTERN.matcher(phone).matches();
	}
	//组织机构代码验证
	public static boolean isOrganizationNum(String organization) {
		return ORGANIZATION_PATTERN.matcher(organization).matches();
	}
	//验证邮政编码
	public static boolean isZipCode(String zipCode) {
		return ZIP_CODE_PATTERN.matcher(zipCode).matches();
	}
	//验证电子邮箱
	public static boolean isEmail(String mobiles) {
		return EMAIL_PATTERN.matcher(mobiles).matches();
	}
	//验证密码长度
	public static boolean checkPasswordLength(String passwd){
		 // Same pattern as isPassword: 6 to 13 letters, digits or underscores.
		 return PASSWORD_PATTERN.matcher(passwd).matches();
	}
	//验证密码格式
	public static boolean isPassword(String passwd) {
		return PASSWORD_PATTERN.matcher(passwd).matches();
	}
	//验证标签名
	public static boolean isLabel(String label) {
		return LABEL_PATTERN.matcher(label).matches();
	}
	//验证验证码
	public static boolean isVerifyCode(String code) {
		return VERIFY_CODE_PATTERN.matcher(code).matches();
	}
	//验证证件号码
   public static boolean isPapers(String papersNum){
	   return PAPERS_PATTERN.matcher(papersNum).matches();
   }

}
