/*
 * Builds a request body for each server action the app uses and passes it, with the action path
 * and the caller's response handler, to AsyncHttpManager.post, so any result reaches the caller
 * only through that handler. Six methods make no request and instead return a page or endpoint URL
 * built from a relative path by HttpClientConfig.getAbsoluteUrl. The class keeps no state; each
 * static method builds its parameters from its own arguments, except the feedback call, which also
 * reads the current user from Constants. Some actions are shared: the trademark contact action and
 * the patent contact action are each reached by several methods that send different field sets, so
 * which method a caller picks decides which fields the server receives.
 */
package com.pelrenia.originalitytreasure.api;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.api.request.RealInfoUpdateRequest;
import com.pelrenia.originalitytreasure.api.request.UserInfoUpdateRequest;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.PatentApplication;
import com.pelrenia.originalitytreasure.model.PublishOriginality;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.model.UserStatistics;
import com.pelrenia.originalitytreasure.network.AsyncHttpManager;
import com.pelrenia.originalitytreasure.network.HttpClientConfig;

/**
 * All members are static and there are no fields, so calls from different screens share nothing
 * but the arguments they pass. Java argument names often differ from the server keys, and the key
 * strings written in each method are exactly what the server action receives.
 */
public class APIClient {
	
	/**
	 * 登录
	 * @param username
	 * @param pwd
	 * @param handler
	 */
	public static void login(String username, String pwd, AsyncHttpResponseHandler handler) {
		// The server keys are user_name and pwd, not the argument names, and both values are sent
		// exactly as passed.
		RequestParams params = new RequestParams();
		params.put("user_name", username);
		params.put("pwd", pwd);
		// Nothing is returned; whether the login succeeded is reported only through handler.
		AsyncHttpManager.post("/usermgrAction!login.do", params, handler);
	}
	
	/**
	 * 获取OSS FEDERATION请求URL
	 * @return
	 */
	public static String getOSSToken() {
		// No request is made here: the relative token path is only turned into the URL from
		// HttpClientConfig.getAbsoluteUrl, for a caller that fetches it itself.
		String url = "/sts/stsAction!getToken.do";
		return HttpClientConfig.getAbsoluteUrl(url);
	}
	
	/**
	 * 获取OSS 信息
	 * @param handler
	 */
	public static void getOSSInfo(AsyncHttpResponseHandler handler) {
		// An empty RequestParams is still built so the call has the same shape as the other posts;
		// no fields are sent.
		RequestParams params = new RequestParams();
		AsyncHttpManager.post("/publicPhoneAction!getSystemConfig.do", params, handler);
	}
	
	/*注册*/
	public static void register(String userPhone, String password, String phoneCheckcode, AsyncHttpResponseHandler handler){
		// The password and the phone check code travel together with the number in one request;
		// getVerifyCode posts only userPhone to a separate action.
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		params.put("password", password);
		params.put("phoneCheckcode", phoneCheckcode);
		AsyncHttpManager.post("/usermgrAction!registByPhone.do", params, handler);
	}
	
	/*获取手机验证吗*/
	public static void getVerifyCode(String userPhone, AsyncHttpResponseHandler handler){
		// getVerifyCode, getVerifyCodeForFindPwdByMobile and getActivePhoneNumber all send the
		// single key userPhone; only the action path tells the three requests apart.
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		AsyncHttpManager.post("/usermgrAction!achievePhoneCheckcode.do", params, handler);
	}

	/*获取手机验证吗*/
	public static void getVerifyCodeForFindPwdByMobile(String userPhone, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		AsyncHttpManager.post("/usermgrAction!forgetPwdAchievePhoneCheckcode.do", params, handler);
	}

	/*获取邮箱验证码*/
	public static void getVerifyCodeForActiveEmail(String userEmail, AsyncHttpResponseHandler handler){
		// userEmail is the only field; activateEmail further down posts the same field to a
		// differently named action.
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		AsyncHttpManager.post("/usermgrAction!activeEmail.do", params, handler);
	}

	/**
	 * 重新编辑商标
	 * @param trademarkId
	 * @param firstClass
	 * @param handler
	 */
	public static void reclassifyTrademark(String trademarkId, String firstClass, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("trademarkId", trademarkId);
		// firstClass is sent under the server key firstcode, so renaming either side breaks the
		// mapping.
		params.put("firstcode", firstClass);
		AsyncHttpManager.post("/trademarkAction!updateClassify.do", params, handler);
	}
	
	/**
	 * 提交商标注册
	 * @param creationid
	 * @param trademarkName
	 * @param use
	 * @param email
	 * @param soundurl
	 * @param handler
	 */
	public static void registTrademark(String creationid, String trademarkName, String use, String email, String soundurl, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("creationid", creationid);
		// trademarkName goes out as ideaname and soundurl as soundrecordurl; the eleven-string
		// registTrademark overload posts to this same action with a wider field set.
		params.put("ideaname", trademarkName);
		params.put("use", use);
		params.put("email", email);
		params.put("soundrecordurl", soundurl);
		AsyncHttpManager.post("/trademarkAction!registTrademark.do", params, handler);
	}
	
	/**
	 * 获取作品列表
	 * @param start
	 * @param count
	 * @param handler
	 */
	public static void getCreations(int start, int count, int type, String secretstate, String folderId, String creationType, AsyncHttpResponseHandler handler) {
		// start and count become the page and size fields as decimal strings; for example start 2
		// and count 20 send page=2 and size=20.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		// A negative type means no type filter: -1 leaves the key out entirely, while any value of
		// 0 or more is sent, so type 0 becomes type=0.
		if (type > -1) {
			params.put("type", String.valueOf(type));
		}
		// creationType and secretstate are always added, unlike type and folderId, so they are
		// forwarded without any check.
		params.put("creationType", creationType);
		params.put("secretstate", secretstate);
		// TextUtils.isEmpty treats both null and the empty string as absent, so folderid is sent
		// only when a non-empty id is given.
		if (!TextUtils.isEmpty(folderId)) {
			params.put("folderid", folderId);
		}
		
		// This overload, with creationType, posts to getCreationList; the overload further down
		// without creationType posts the same paging fields to getCreations instead.
		AsyncHttpManager.post("/ccreationAction!getCreationList.do", params, handler);
	}


	/**
	 * 商标Info
	 * @param id
	 * @param handler
	 */
	public static void trademarkInfo(String id, AsyncHttpResponseHandler handler) {
		// The trademark and patent detail lookups both send the record id under the plain key id.
		RequestParams params = new RequestParams();
		params.put("id", id);
		
		AsyncHttpManager.post("/trademarkAction!trademarkInfo.do", params, handler);
	}
	/**
	 * 专利info
	 * @param id
	 * @param handler
	 */
	public static void patentInfo(String id, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);

		AsyncHttpManager.post("/patentMarkAction!patentInfo.do", params, handler);
	}
	
	/**
	 * 提交商标－发票
	 * @param trademarkId
	 * @param billtitle
	 * @param billType
	 * @param handler
	 */
	public static void submitTrademarkBill(String trademarkId, String billtitle, String billType, AsyncHttpResponseHandler handler) {
		// Only the invoice fields are sent; submitTrademarkAddress and submitApplicantTrademark
		// post to this same updateTrademarkContact action with other fields, so the action
		// receives a different field set depending on which of the three methods is called.
		RequestParams params = new RequestParams();
		params.put("trademarkId", trademarkId);
		params.put("invoiceName", billtitle);
		params.put("invoiceType", billType);
		AsyncHttpManager.post("/trademarkAction!updateTrademarkContact.do", params, handler);
	}
	/**
	 * 提交著作权－发票
	 * @param copyrightId
	 * @param billtitle
	 * @param handler
	 */
	public static void submitCopyrightBill(String copyrightId, String billtitle, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("copyrightId", copyrightId);
		params.put("invoiceName", billtitle);
		AsyncHttpManager.post("/copyrightPhoneAction!updateCopyrightInvoice.do", params, handler);
	}
	/**
	 * 提交专利－发票
	 * @param patentId
	 * @param billtitle
	 * @param billType
	 * @param handler
	 */
	public static void submitPatentBill(String patentId, String billtitle, String billType, AsyncHttpResponseHandler handler) {
		// The patent key is lower-case patentid, not patentId; submitPatentAddress and
		// submitApplicantPatent use the same key on this shared updatePatentContact action.
		RequestParams params = new RequestParams();
		params.put("patentid", patentId);
		params.put("invoiceName", billtitle);
		params.put("invoiceType", billType);
		AsyncHttpManager.post("/patentMarkAction!updatePatentContact.do", params, handler);
	}

	/**
	 * 提交商标－地址
	 * @param reinfo
	 * @param trademarkId
	 * @param handler
	 */
	public static void submitTrademarkAddress(ReceiveAddress reinfo, String trademarkId, AsyncHttpResponseHandler handler) {
		// All four address fields are read from reinfo, so reinfo must be non-null; the address is
		// sent as its parts, not as an address id.
		RequestParams params = new RequestParams();
		params.put("trademarkId", trademarkId);
		params.put("receiverName", reinfo.getName());
		params.put("address", reinfo.getAddress());
		params.put("tel", reinfo.getTel());
		params.put("postcode", reinfo.getPostcode());
		AsyncHttpManager.post("/trademarkAction!updateTrademarkContact.do", params, handler);
	}
	/**
	 * 提交著作权－地址
	 * @param reinfo
	 * @param copyrightId
	 * @param handler
	 */
	public static void submitCopyrightAddress(ReceiveAddress reinfo, String copyrightId, AsyncHttpResponseHandler handler) {
		// Unlike the trademark and patent versions, only the address id is sent, so reinfo must
		// carry an id, not just the typed-in fields.
		RequestParams params = new RequestParams();
		params.put("copyrightId", copyrightId);
		params.put("receiverId", reinfo.getId());
		AsyncHttpManager.post("/copyrightPhoneAction!saveCopyrightReceiver.do", params, handler);
	}
	/**
	 * 提交专利－地址
	 * @param reinfo
	 * @param patentId
	 * @param handler
	 */
	public static void submitPatentAddress(ReceiveAddress reinfo, String patentId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("patentid", patentId);
		// applicantName and cardNum are sent as empty strings here together with the address
		// fields, while submitApplicantPatent posts real values for these two keys to the same
		// action.
		params.put("applicantName", "");
		params.put("tel", reinfo.getTel());
		params.put("address", reinfo.getAddress());
		params.put("postcode", reinfo.getPostcode());
		params.put("cardNum", "");
		params.put("receiverName", reinfo.getName());
		AsyncHttpManager.post("/patentMarkAction!updatePatentContact.do", params, handler);
	}

	/**
	 * 提交申请人－商标
	 * @param person
	 * @param trademarkId
	 * @param handler
	 */
	public static void submitApplicantTrademark(Applicant person, String trademarkId, AsyncHttpResponseHandler handler) {
		// Sends the applicant's id plus its name, card number, type and two image URLs, so person
		// must be non-null; the value sent here as applicantType goes out as type in
		// submitApplicantPatent.
		RequestParams params = new RequestParams();
		params.put("trademarkId", trademarkId);
		params.put("applicantId", person.getId());
		params.put("applicantName", person.getApplicantName());
		params.put("cardNum", person.getCardnum());
		params.put("applicantType", person.getType());
		params.put("frontCardUrl", person.getFrontcardurl());
		params.put("liceUrl", person.getLiceurl());
		AsyncHttpManager.post("/trademarkAction!updateTrademarkContact.do", params, handler);
	}
	/**
	 * 提交申请人－著作权
	 * @param person
	 * @param copyrightId
	 * @param handler
	 */
	public static void submitApplicantCopyright(Applicant person, String copyrightId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("copyrightId", copyrightId);
		params.put("contactionId", person.getId());
		AsyncHttpManager.post("/copyrightPhoneAction!saveCopyrightContaction.do", params, handler);
	}
	/**
	 * 提交申请人－专利
	 * @param person
	 * @param patentId
	 * @param handler
	 */
	public static void submitApplicantPatent(Applicant person, String patentId, AsyncHttpResponseHandler handler) {
		// person.getType() is sent as type here, while submitApplicantTrademark sends the same
		// getter's value as applicantType.
		RequestParams params = new RequestParams();
		params.put("patentid", patentId);
		params.put("applicantid", person.getId());
		params.put("applicantName", person.getApplicantName());
		params.put("cardNum", person.getCardnum());
		params.put("type", person.getType());
		AsyncHttpManager.post("/patentMarkAction!updatePatentContact.do", params, handler);
	}

	/**
	 * 获取作品详情
	 * @param originalityId
	 * @param handler
	 */
	public static void getOriDetail(String originalityId, AsyncHttpResponseHandler handler) {
		// The creation is looked up by id alone; updateCreation and deleteCreation use the same
		// key for it.
		RequestParams params = new RequestParams();
		params.put("id", originalityId);
		AsyncHttpManager.post("/ccreationAction!getCreation.do", params, handler);
	}

	/**
	 * 修改作品，参数为null时不提交
	 * @param id
	 * @param name
	 * @param secretstate
	 * @param folderid
	 * @param handler
	 */
	public static void updateCreation(String id, String name, String secretstate, String folderid, AsyncHttpResponseHandler handler) {
		// id is always sent; each of the other three fields is added only when its argument is
		// non-null, so null leaves that field out while an empty string is still sent. For example
		// updateCreation(id, "x", null, null, h) sends only id and name.
		RequestParams params = new RequestParams();
		params.put("id", id);
		if (name != null) {
			params.put("name", name);
		}
		if (secretstate != null) {
			params.put("secretstate", secretstate);
		}
		if (folderid != null) {
			params.put("folderid", folderid);
		}
		AsyncHttpManager.post("/ccreationAction!updateCreation.do", params, handler);
	}

	/**
	 * 删除作品
	 * @param id
	 * @param handler
	 */
	public static void deleteCreation(String id, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpManager.post("/ccreationAction!deleteCreation.do", params, handler);
	}

	/**
	 * 获取标签列表
	 * @param start
	 * @param limit
	 * @param handler
	 */
	public static void getLabels(int start, int limit, AsyncHttpResponseHandler handler) {
		// Every label method posts to a cfolderAction path, and folderid and foldername are the
		// keys they share.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(limit));
		AsyncHttpManager.post("/cfolderAction!getFolders.do", params, handler);
	}

	/**
	 * 删除标签
	 * @param folderid
	 * @param handler
	 */
	public static void delLabel(String folderid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("folderid", folderid);
		AsyncHttpManager.post("/cfolderAction!deleteFolder.do", params, handler);
	}

	/**
	 * 添加标签
	 * @param foldername
	 * @param handler
	 */
	public static void addlabel(String foldername, AsyncHttpResponseHandler handler) {
		// Only the new name is sent; modifyLabelName sends the id and a new name under the same
		// folderid and foldername keys.
		RequestParams params = new RequestParams();
		params.put("foldername", foldername);
		AsyncHttpManager.post("/cfolderAction!addFolder.do", params, handler);
	}
	
	/**
	 * 前往证拍
	 * @param id
	 * @param type
	 * @param handler
	 */
	public static void  toTestifyRegister(String id, String type, String appname, String cardno, 
			String apptype, String email, String recname, String recaddress, String billtype, String comname
			, String tel, String postcode, AsyncHttpResponseHandler handler) {
		// Twelve values map one to one onto server keys, several under new names: recname becomes
		// receivername, recaddress becomes address and billtype becomes intype.
		String url = "/certificationAction!addCertification2.do";
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		params.put("appname", appname);
		params.put("cardno", cardno);
		params.put("apptype", apptype);
		params.put("email", email);
		params.put("receivername", recname);
		params.put("address", recaddress);
		params.put("intype", billtype);
		params.put("comname", comname);
		params.put("tel", tel);
		params.put("postcode", postcode);
		AsyncHttpManager.post(url, params, handler);
	}
	
	/**
	 * 获取证拍详情
	 * @param id
	 * @param handler
	 */
	public static void getToTestifyDetails(String id, AsyncHttpResponseHandler handler) {
		// The record id goes under id, the same key toTestifyRegister and updateCertifiInfo send.
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpManager.post("/certificationAction!getCertification.do", params, handler);
	}
	
	/**
	 * 购买商标
	 * @param certificationid
	 * @param handler
	 */
	public static void buyTrademark(String certificationid, AsyncHttpResponseHandler handler) {
		// The record id goes out as businessId, the key shared with buyCopyright and buyPatent.
		RequestParams params = new RequestParams();
		params.put("businessId", certificationid);
		AsyncHttpManager.post("/trademarkAction!payOrder.do", params, handler);
	}

	/**
	 * 购买版权
	 * @param copyrightId
	 * @param handler
	 */
	public static void buyCopyright(String copyrightId, AsyncHttpResponseHandler handler) {
		// No payType is sent, unlike buyPatent.
		RequestParams params = new RequestParams();
		params.put("businessId", copyrightId);
		AsyncHttpManager.post("/copyrightMarkAction!payOrderCopyright.do", params, handler);
	}

	/**
	 * 获取版权详情
	 * @param copyrightId
	 * @param handler
	 */
	public static void getCopyrightDetail(String copyrightId, AsyncHttpResponseHandler handler) {
		String url = "/copyrightPhone/copyrightPhoneAction!getCopyrightDetail.do";
		RequestParams params = new RequestParams();
		params.put("copyrightId", copyrightId);
		AsyncHttpManager.post(url, params, handler);
	}


	/**
	 * 购买专利
	 * @param certificationid
	 * @param handler
	 */
	public static void buyPatent(String certificationid, String type, AsyncHttpResponseHandler handler) {
		// type is passed through as payType; getOrderNumber posts the same two keys to this same
		// action.
		RequestParams params = new RequestParams();
		params.put("businessId", certificationid);
		params.put("payType", type);
		AsyncHttpManager.post("/patentMarkAction!payOrderPatent.do", params, handler);
	}

	/**
	 * 获取价格
	 */
	public static void getCertificationPrices(AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		AsyncHttpManager.post("/certificationAction!getCertificationPrices.do", params, handler);
	}
	
	/**
	 * 获取证拍列表
	 * @param page
	 * @param size
	 * @param payState
	 * @param handler
	 */
	public static void getMyCertifications(int page, int size, String payState, AsyncHttpResponseHandler handler) {
		// payState is forwarded as paystate without a check; getCopyrights, getAllOrders,
		// getMyTrademarks and getMyPatents send the same page, size and paystate keys.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		params.put("paystate", payState);
		AsyncHttpManager.post("/certificationAction!getCertifications.do", params, handler);
	}

	/**
	 * 获取版权列表
	 * @param page
	 * @param size
	 * @param payState
	 * @param handler
	 */
	public static void getCopyrights(int page, int size, String payState, AsyncHttpResponseHandler handler) {
		String url = "/copyrightPhone/copyrightPhoneAction!listCopyright.do";
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		params.put("category", "");
		params.put("copyrightState", "1");
		params.put("paystate", payState);
		AsyncHttpManager.post(url, params, handler);
	}
	/**
	 * 获得所有订单的列表
	 * @param start
	 * @param count
	 * @param payState
	 * @param handler
	 */
	public static void getAllOrders(int start, int count, String payState, AsyncHttpResponseHandler handler) {
		// Orders of every kind are listed through one public action, using the same three keys as
		// the per-kind lists.
		String url = "/publicAction!seachBusinessList.do";
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		params.put("paystate", payState);
		AsyncHttpManager.post(url, params, handler);
	}
	
	/**
	 * Same page, size and paystate fields as getMyPatents and getMyCertifications; only the action
	 * differs.
	 */
	public static void getMyTrademarks(int page, int size, String payState, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		params.put("paystate", payState);
		AsyncHttpManager.post("/trademarkAction!getMyTrademarks.do", params, handler);
	}

	/**
	 * 获取我的专利列表
	 * @param page
	 * @param size
	 * @param payState
	 * @param handler
	 */
	public static void getMyPatents(int page, int size, String payState, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		params.put("paystate", payState);
		AsyncHttpManager.post("/patentMarkAction!getMyPatents.do", params, handler);
	}
	
	/**
	 * 删除订单通一接口
	 * @param businessId
	 * @param handler
	 */
	public static void deleteOrder(String businessId,int type, AsyncHttpResponseHandler handler) {
		// url starts empty, so a type outside 1 to 4 matches no case and the empty path is what
		// gets posted; callers must pass one of the four codes.
		String url = "";
		// For example deleteOrder("7", 3, h) takes the third case, picks the patentMarkAction
		// delete path and sends id=7.
		switch (type) {
		case 1:
			//证拍删除地址
			url = "/certificationAction!delCert.do";
			break;
		case 2:
			//商标删除地址
			url = "/trademarkAction!delTrademark.do";
			break;
		case 3:
			//专利删除地址
			url = "/patentMarkAction!patentDelte.do";
			break;
		case 4:
			//版权删除地址
			url = "/copyrightPhoneAction!deleteCopyright.do";
			break;
		}
		// Whatever the type, the record id is sent under the single key id.
		RequestParams params = new RequestParams();
		params.put("id", businessId);
		AsyncHttpManager.post(url, params, handler);
	}

	/**
	 * 获取个人收藏列表
	 * @param start
	 * @param count
	 * @param handler
	 */
	public static void getMyCollections(int start, int count, AsyncHttpResponseHandler handler) {
		// Collections use plain page and size paging with no filter field.
		String url = "/communityAction!getMyCollections.do";
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		AsyncHttpManager.post(url, params, handler);
	}

	/**
	 * 获取专利
	 */
	public static void patentChooseService(AsyncHttpResponseHandler handler) {
		// Both patent price lookups send no fields and differ only in the action path.
		RequestParams params = new RequestParams();
		AsyncHttpManager.post("/patentMarkAction!seachPatentPrice.do", params, handler);
	}
	/**
	 * 获取专利内常用
	 */
	public static void patentChooseServiceOftenUse(AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		AsyncHttpManager.post("/patentMarkAction!seachLatstimeGenre.do", params, handler);
	}

	/**
	 * 发现的Tab列表数据
	 * @param start
	 * @param count
	 */
	public static void getDiscoveries(int start, int count,
									  String firstSearch,String secondSearch,String keySearch,
									  AsyncHttpResponseHandler handler) {
		// The three search strings are always added alongside the paging fields and are forwarded
		// unchecked, whether or not the caller filters.
		String url = "/communityAction!getAllCreations.do";
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		params.put("firstSearch", firstSearch);
		params.put("secondSearch", secondSearch);
		params.put("keySearch", keySearch);
		AsyncHttpManager.post(url, params, handler);
		
	}
	
	/**
	 * 发现Tab列表的点赞
	 * @param itemId
	 * @param type
	 * @param handler
	 */
	public static void praiseDiscoveryItem(String itemId, String type, String description,String praisedId, AsyncHttpResponseHandler handler) {
		// type is sent as manipulate and praisedId as praised, with description in the same
		// request.
		String url = "/communityAction!praise.do";
		RequestParams params = new RequestParams();
		params.put("id", itemId);
		params.put("manipulate", type);
		params.put("description", description);
		params.put("praised", praisedId);
		AsyncHttpManager.post(url, params, handler);
	}
	
	/**
	 * Collect and share post only the item id, under the same id key praiseDiscoveryItem uses.
	 */
	public static void collectDiscoveryItem(String itemId, AsyncHttpResponseHandler handler) {
		String url = "/communityAction!collect.do";
		RequestParams params = new RequestParams();
		params.put("id", itemId);
		AsyncHttpManager.post(url, params, handler);
	}
	
	public static void shareDiscoveryItem(String itemId, AsyncHttpResponseHandler handler) {
		String url = "/communityAction!share.do";
		RequestParams params = new RequestParams();
		params.put("id", itemId);
		AsyncHttpManager.post(url, params, handler);
	}

	/**
	 * 发现作品详情页面地址
	 * @param itemId
	 * @return
	 */
	public static String getDiscoveryUrl(String itemId) {
		String url = "/business/community/community_detail.html";
		// itemId is concatenated as given after ?ciden=, so itemId 42 yields the absolute page URL
		// followed by ?ciden=42; no request is made.
		return HttpClientConfig.getAbsoluteUrl(url) + "?ciden=" + itemId;
	}

	/**
	 * 商标重新编辑动态数据获取
	 * @param businessId
	 * @param handler
	 */
	public static void getTrademarkCategory(String businessId, AsyncHttpResponseHandler handler) {
		// The trademark record id is sent as id to load its category data.
		RequestParams params = new RequestParams();
		params.put("id", businessId);
		AsyncHttpManager.post("/trademarkAction!getTrademarkType.do", params, handler);
	}

	/**
	 * 提交著作权注册
	 * @param creationid
	 * @param copyrightName
	 * @param description
	 * @param email
	 * @param soundurl
	 * @param handler
	 */
	public static void copyrightRegister(String creationid, String copyrightName, String description, String email, String soundurl, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("creationid", creationid);
		params.put("copyrightName", copyrightName);
		params.put("description", description);
		params.put("soundrecordurl", soundurl);
		params.put("email", email);
		AsyncHttpManager.post("/copyrightPhone/copyrightPhoneAction!registCopyright.do", params, handler);
	}

	/**
	 * 提交专利注册
	 * @param patent
	 * @param handler
	 */
	public static void applyForPatent(final PatentApplication patent, TextHttpResponseHandler handler) {
		// Every field is read from the PatentApplication getters, so patent must be non-null;
		// TextHttpResponseHandler is a subclass of AsyncHttpResponseHandler in the loopj library,
		// so it goes to the same post call.
		RequestParams params = new RequestParams();
		params.put("creationid", patent.getCreationid());
		params.put("patentName", patent.getPatentName());
		params.put("soundrecordurl", patent.getSoundrecordurl());
		params.put("use", patent.getUse());
		params.put("email", patent.getEmail());
		// servetype and patentGenre set this call apart from registPatent, which posts to the same
		// action without them.
		params.put("servetype", patent.getServetype());
		params.put("patentGenre", patent.getPatentGenre());
		AsyncHttpManager.post("/patentMarkAction!registPatent.do", params, handler);
	}
	
	/**
	 * 上传图片
	 */
	public static void uploadProxy(RequestParams params, AsyncHttpResponseHandler handler) {
		// The caller assembles params; this method adds nothing and only supplies the action path.
		AsyncHttpManager.post("/trademarkAction!updateliceUrl.do", params, handler);
	}

	/**
	 * 上传专利授权书
	 * @param params
	 * @param handler
	 */
	public static void uploadProxys(RequestParams params, AsyncHttpResponseHandler handler) {
		// Same pass-through pattern as uploadProxy, but for a patent action; uploadProxyCost uses
		// yet another patent action.
		AsyncHttpManager.post("/patentMarkAction!updatePatentLiceUrl.do", params, handler);
	}

	/**
	 * 发布作品到发现页面
	 * @param pb 发布内容
	 * @param handler
	 */
	public static void publishOriginality(PublishOriginality pb, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// A null pb posts an empty parameter set instead of throwing; otherwise all four fields
		// are sent.
		if (pb != null) {
			params.put("description", pb.getDescription());
			params.put("creationType", pb.getCreationType());
			params.put("publicType", pb.getPublicType());
			params.put("ids", pb.getIds());
		}
		AsyncHttpManager.post("/communityAction!publishCreation.do", params, handler);
	}
	/**
	 * 获取作品类型
	 * @param handler
	 */
	public static void getOriType(AsyncHttpResponseHandler handler) {
		// getOriType and getReportType call the same dictionary action and differ only in the type
		// code they send.
		String url = "/communityAction!getDictionaryDate.do";
		String code = "02" ;
		RequestParams params = new RequestParams();
		params.put("type", code);
		AsyncHttpManager.post(url, params, handler);
	}
	
	/**
	 * 获取举报类型
	 * @param handler
	 */
	public static void getReportType(AsyncHttpResponseHandler handler) {
		String url = "/communityAction!getDictionaryDate.do";
		String code = "01" ;
		RequestParams params = new RequestParams();
		params.put("type", code);
		AsyncHttpManager.post(url, params, handler);
	}
	
	/**
	 * 作品举报
	 * @param originalityId
	 * @param reportCode
	 * @param handler
	 */
	public static void reportOriginality(String originalityId, String reportCode, AsyncHttpResponseHandler handler) {
		// originalityId goes as id and reportCode as code.
		String url = "/communityAction!reportCreation.do";
		RequestParams params = new RequestParams();
		params.put("id", originalityId);
		params.put("code", reportCode);
		AsyncHttpManager.post(url, params, handler);
	}
	

	/**
	 * 我的发布页面发表过的作品
	 * @handler
	 */
	public static void getPublishedOriginalities(int start, int count, String userId, AsyncHttpResponseHandler handler) {
		// userId selects whose published works are listed; paging uses the same page and size keys
		// as the other lists.
		String url = "/communityAction!getUserCreations.do";
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		params.put("userId", userId);
		AsyncHttpManager.post(url, params, handler);
	}
	/**
	 * 删除已发布作品
	 * @param originalityId
	 * @param handler
	 */
	public static void deletePublishedOriginality(String originalityId, AsyncHttpResponseHandler handler) {
		// The id is posted to the community action, apart from deleteCreation, which uses the
		// creation action.
		String url = "/communityAction!delPublishedCreation.do";
		RequestParams params = new RequestParams();
		params.put("id", originalityId);
		AsyncHttpManager.post(url, params, handler);
	}

	/**
	 * 修改用户信息
	 * @param headphoto
	 * @param nickname
	 * @param wechatNum
	 * @param qq
	 * @param handler
	 */
	public static void updateUserIofo(String headphoto, String nickname, String wechatNum, String qq, AsyncHttpResponseHandler handler) {
		// All four fields are forwarded unconditionally, whereas editNickName adds its single
		// field only when it is non-null.
		RequestParams params = new RequestParams();
		params.put("headphoto", headphoto);
		params.put("nickname", nickname);
		params.put("wechatNum", wechatNum);
		params.put("qq", qq);
		AsyncHttpManager.post("/usermgrAction!updateUserIofo.do", params, handler);
	}
	
	/**
	 * 发送修改邮箱链接
	 * @param userPwd
	 * @param userEmail
	 * @param handler
	 */
	public static void sendChangeEmailLink(String userPwd, String userEmail, AsyncHttpResponseHandler handler) {
		// The password is sent along with the new address under userPwd.
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		params.put("userPwd", userPwd);
		AsyncHttpManager.post("/usermgrAction!sendChangeEmailLink.do", params, handler);
	}

	/*找回密码时获取邮箱验证码 */
	public static void forgetPwdAchieveEmailCheckcode(String userEmail, AsyncHttpResponseHandler handler){
		// Same userEmail-only body as getVerifyCodeForActiveEmail, activateEmail and forgetPwd;
		// only the action name differs.
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		AsyncHttpManager.post("/usermgrAction!forgetPwdAchieveEmailCheckcode.do", params, handler);
	}
	
	/**
	 * 通过邮箱更新
	 * @param userPwd
	 * @param userEmail
	 * @param emailCheckcode
	 * @param userPwdNeed
	 * @param handler
	 */
	public static void updateUserEmailByPwd(String userPwd, String userEmail, String emailCheckcode, String userPwdNeed, AsyncHttpResponseHandler handler) {
		// userPwdNeed is forwarded beside userPwd and the check code; updatePhoneByPwd sends the
		// same pair of password keys for a phone change.
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		params.put("userPwd", userPwd);
		params.put("emailCheckcode", emailCheckcode);
		params.put("userPwdNeed", userPwdNeed);
		AsyncHttpManager.post("/usermgrAction!updateUserEmailByPwd.do", params, handler);
	}
	
	/**
	 * 修改手机号码
	 * @param userPwd
	 * @param userPhone
	 * @param phoneCheckcode
	 * @param userPwdNeed
	 * @param handler
	 */
	public static void updatePhoneByPwd(String userPwd, String userPhone, String phoneCheckcode, String userPwdNeed, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		params.put("phoneCheckcode", phoneCheckcode);
		params.put("userPwd", userPwd);
		params.put("userPwdNeed", userPwdNeed);
		AsyncHttpManager.post("/usermgrAction!updatePhoneByPwd.do", params, handler);
	}
	/**
	 * 根据新输入的手机号码获取新手机号码验证码
	 * @param userPhone
	 * @param handler
	 */
	public static void getActivePhoneNumber(String userPhone, AsyncHttpResponseHandler handler){
		// Posts userPhone alone, like getVerifyCode, but to the activePhoneNumber action.
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		AsyncHttpManager.post("/usermgrAction!activePhoneNumber.do", params, handler);
	}
	

	/**
	 * 通过手机号重置密码
	 * @param userPhone
	 *            手机号码
	 * @param password
	 *            新密码
	 * @param phoneCheckcode
	 *            验证码
	 * @param handler
	 */
	public static void forgetPwdByPhone(String userPhone, String password, String phoneCheckcode, AsyncHttpResponseHandler handler) {
		// The new password goes under password, the same key register uses, with phoneCheckcode
		// beside it.
		RequestParams params = new RequestParams();
		params.put("userPhone", userPhone);
		params.put("password", password);
		params.put("phoneCheckcode", phoneCheckcode);
		AsyncHttpManager.post("/usermgrAction!forgetPwdByPhone.do", params, handler);
	}

	/*通过邮箱重置密码*/
	public static void forgetPwdByEmail(String userEmail, String userPwd, String emailCheckcode, AsyncHttpResponseHandler handler){
		// userPwd is sent under the key password, not userPwd, so the key matches
		// forgetPwdByPhone.
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		params.put("password", userPwd);
		params.put("emailCheckcode", emailCheckcode);
		AsyncHttpManager.post("/usermgrAction!forgetPwdByEmail.do", params, handler);
	}

	/*获取作品列表 */
	public static void getCreations(int start, int count, int type, String secretstate, String folderId, AsyncHttpResponseHandler handler) {
		// This overload drops creationType and posts to getCreations rather than getCreationList;
		// the rules for type and folderId are the same as in the other overload.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		if (type > -1) {
			params.put("type", String.valueOf(type));
		}
		params.put("secretstate", secretstate);
		if (!TextUtils.isEmpty(folderId)) {
			params.put("folderid", folderId);
		}
		AsyncHttpManager.post("/ccreationAction!getCreations.do", params, handler);
	}
	/*获取用户积分 */
	public static void getUserScore(AsyncHttpResponseHandler handler){
		// No fields are sent; the score lookup has no arguments.
		RequestParams params = new RequestParams();
		AsyncHttpManager.post("/scorePhoneAction!getUserScore.do", params, handler);
	}
	
	/*获取积分明细 */
	public static void getDetailUserScore(int start, int count, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		AsyncHttpManager.post("/scorePhoneAction!detailUserScore.do", params, handler);
	}

	/*获取申请人列表*/
	public static void getApplicantPerson(int start, int count, String businessType, AsyncHttpResponseHandler handler){
		// businessType narrows the applicant list and is forwarded without a check.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		params.put("businessType", businessType);
		AsyncHttpManager.post("/publicPhoneAction!getApplicants.do", params, handler);
	}

	/*删除申请人*/
	public static void deleteApplicant(String id, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpManager.post("/publicPhoneAction!deleteApplicant.do", params, handler);
	}

	/*更新申请人*/
	public static void updateApplicant(Applicant applicant, AsyncHttpResponseHandler handler){
		// applicant must be non-null, since every field is read from it.
		RequestParams params = new RequestParams();
		params.put("id", applicant.getId());
		params.put("applicantName", applicant.getApplicantName());
		// A null or empty card number is replaced by the literal string empty, so the cardNum key
		// is always present; a card number of "" goes out as cardNum=empty. addApplicant does not
		// make this substitution.
		if(TextUtils.isEmpty(applicant.getCardnum())){
			params.put("cardNum","empty");
		}else{
			params.put("cardNum", applicant.getCardnum());
		}
		params.put("type", applicant.getType());
		params.put("frontCardUrl", applicant.getFrontcardurl());
		params.put("reverseCardUrl", applicant.getReversecardUrl());
		params.put("liceUrl", applicant.getLiceurl());
		AsyncHttpManager.post("/publicPhoneAction!updateApplicant.do", params, handler);
	}

	/*添加申请人*/
	public static void addApplicant(Applicant applicant, AsyncHttpResponseHandler handler){
		// Same fields as updateApplicant minus the id, and cardNum is forwarded as is.
		RequestParams params = new RequestParams();
		params.put("applicantName", applicant.getApplicantName());
		params.put("cardNum", applicant.getCardnum());
		params.put("type", applicant.getType());
		params.put("frontCardUrl", applicant.getFrontcardurl());
		params.put("reverseCardUrl", applicant.getReversecardUrl());
		params.put("liceUrl", applicant.getLiceurl());
		AsyncHttpManager.post("/publicPhoneAction!addApplicant.do", params, handler);
	}

	/**
	 * 查询发票列表
	 * @param start
	 * @param count
	 * @param handler
	 */
	public static void getInvoices(int start, int count, AsyncHttpResponseHandler handler) {
		// Invoices use plain page and size paging with no filter.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		AsyncHttpManager.post("/publicPhoneAction!getInvoices.do", params, handler);
	}
	
	/**
	 * 添加发票
	 * 
	 * @param content
	 * @param handler
	 */
	public static void addInvoice(String content, AsyncHttpResponseHandler handler) {
		// The invoice title is sent under the server key name.
		RequestParams params = new RequestParams();
		params.put("name", content);
		AsyncHttpManager.post("/publicPhoneAction!addInvoice.do", params, handler);
	}

	/**
	 * 删除发票
	 * 
	 * @param id
	 * @param handler
	 */
	public static void deleteInvoice(String id, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpManager.post("/publicPhoneAction!deleteInvoice.do", params, handler);
	}

	/**
	 * 提交意见反馈，附带当前用户的邮箱和手机号
	 * @param content
	 * @param handler
	 */
	public static void submitFeedback(String content, TextHttpResponseHandler handler) {
		// Both contact fields come from Constants.getUserInfo(), which is called twice; it must
		// return a user object here, or the getter calls throw NullPointerException.
		String url = "/otherAction!addFeedBack.do";
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("email", Constants.getUserInfo().getEmail());
		params.put("mobile", Constants.getUserInfo().getPhone());
		AsyncHttpManager.post(url, params, handler);
	}

	/**
	 * 添加收货地址
	 * @param address
	 * @param handler
	 */
	public static void AddRecAddress(ReceiveAddress address, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// A null address posts an empty body rather than throwing; updateReceiver follows the same
		// rule, while deleteRecAddress reads address without a check.
		if (address != null) {
			params.put("name", address.getName());
			params.put("tel", address.getTel());
			params.put("address", address.getAddress());
			params.put("postcode", address.getPostcode());
		}
		AsyncHttpManager.post("/publicPhoneAction!addReceiver.do", params, handler);
	}
	/**
	 * 修改收货地址
	 * @param address
	 * @param handler
	 */
	public static void updateReceiver(ReceiveAddress address, AsyncHttpResponseHandler handler) {
		// Same four fields as AddRecAddress plus id, which names the stored address being changed.
		RequestParams params = new RequestParams();
		if (address != null) {
			params.put("id", address.getId());
			params.put("name", address.getName());
			params.put("tel", address.getTel());
			params.put("address", address.getAddress());
			params.put("postcode", address.getPostcode());
		}
		AsyncHttpManager.post("/publicPhoneAction!updateReceiver.do", params, handler);

	}
	/**
	 * 删除收货地址
	 * @param address
	 * @param handler
	 */
	public static void deleteRecAddress(ReceiveAddress address, AsyncHttpResponseHandler handler) {
		// address is dereferenced directly, so a null argument throws NullPointerException before
		// any request is posted.
		RequestParams params = new RequestParams();
		params.put("id", address.getId());
		AsyncHttpManager.post("/publicPhoneAction!deleteReceiver.do", params, handler);
	}

	/**
	 * 获取地址列表
	 * @param start
	 * @param count
	 */
	public static void getReceivers(int start, int count, TextHttpResponseHandler handler) {
		// start and count become page and size as strings, as in the other list calls.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(count));
		AsyncHttpManager.post("/publicPhoneAction!getReceivers.do", params, handler);
	}

	/**常见问题页面*/
	public static String getYinanjiedaUrl() {
		// The four static pages here are built the same way: a constant relative path passed
		// through HttpClientConfig.getAbsoluteUrl, with no request made.
		String url = "/app_common_problem.html";
		return HttpClientConfig.getAbsoluteUrl(url);
	}
	/**服务协议页面*/
	public static String getUserAgreement() {
		String url = "/app_service.html";
		return HttpClientConfig.getAbsoluteUrl(url);
	}

	/**规则页面*/
	public static String getScoreRule() {
		String url = "/app_score.html";
		return HttpClientConfig.getAbsoluteUrl(url);
	}
	/**法律责任*/
	public static String getLaws() {
		String url = "/app_laws.html";
		return HttpClientConfig.getAbsoluteUrl(url);
	}

	/**修改昵称*/
	public static void editNickName(String nickName, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// A null nickName leaves the nickname key out, and the request is still posted.
		if (nickName != null) {
			params.put("nickname", nickName);
		}
		AsyncHttpManager.post("/communityAction!updateNickname.do", params, handler);
	}

	/**
	 * Mixes public fields and getters of info, which must be non-null; ossObjectkey is sent as
	 * location, content as remark and getTime() as seconds.
	 */
	public static void addCreation(OriginalityInfo info, String secretstate, String folderId, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("name", info.name);
		params.put("type", info.type);
		params.put("location", info.ossObjectkey);
		params.put("size", info.size);
		params.put("secretstate", secretstate);
		params.put("userid", info.getUserId());
		params.put("md5", info.md5);
		params.put("seconds", info.getTime());
		// thumbnail is the only optional field, added just when getThumbnail() is non-null;
		// folderId and the other fields are forwarded without a check.
		if (info.getThumbnail() != null) {
			params.put("thumbnail", info.getThumbnail());
		}
		params.put("remark", info.content);
		params.put("updatetime", info.updatetime);
		params.put("folderId", folderId);
		AsyncHttpManager.post("/ccreationAction!addCreation.do", params, responseHandler);
	}

	/** 获取空间大小 */
	public static void getSpace(TextHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		AsyncHttpManager.post("/pserviceSuitPhoneAction!getServiceSuit.do", params, responseHandler);
	}

	/**轻空间订单成功后取字符串*/
	public static void getPayActionAlipayStr(String tradeFlag, String orderno, TextHttpResponseHandler responseHandler) {
		// tradeFlag is sent as trade_flag beside orderno; the response text is handled entirely by
		// the caller's handler.
		RequestParams params = new RequestParams();
		params.put("orderno", orderno);
		params.put("trade_flag", tradeFlag);
		AsyncHttpManager.post("/payAction!alipayStr.do", params, responseHandler);
	}

	/**
	 * 轻空间订单
	 * @param businessId
	 * @param money
	 * @param responseHandler
	 */
	public static void getServiceOrder(String businessId, String money, TextHttpResponseHandler responseHandler) {
		// money is passed as a string, so its formatting is left to the caller.
		RequestParams params = new RequestParams();
		params.put("businessId", businessId);
		params.put("money", money);
		AsyncHttpManager.post("/pserviceSuitPhoneAction!addServiceSuitOrder.do", params, responseHandler);
	}

	/**
	 * 修改密码
	 * @param id
	 * @param newPwd
	 * @param oldPwd
	 * @param responseHandler
	 */
	public static void modifyPwd(String id, String newPwd, String oldPwd, AsyncHttpResponseHandler responseHandler) {
		// id is sent as userId, with the new and old passwords under new_pwd and old_pwd.
		RequestParams params = new RequestParams();
		params.put("userId", id);
		params.put("new_pwd", newPwd);
		params.put("old_pwd", oldPwd);
		AsyncHttpManager.post("/usermgrAction!modifyPwd.do", params, responseHandler);
	}

	/**android更新*/
	public static void androidAPKDownLoad(long latestVersionCode, String channel, AsyncHttpResponseHandler handler) {
		// latestVersionCode is converted with String.valueOf, so a long such as 120 is sent as
		// versioncode=120.
		RequestParams params = new RequestParams();
		params.put("versioncode", String.valueOf(latestVersionCode));
		params.put("channel", channel);
		AsyncHttpManager.post("/otherAction!androidAPKDownLoad.do", params, handler);
	}

	/*搜索作品*/
	public static void searchOri(String queryString, int start, int limit, String type, TextHttpResponseHandler responseHandler) {
		// start and limit map to page and size; type is forwarded as a string filter.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(start));
		params.put("size", String.valueOf(limit));
		params.put("queryString", queryString);
		params.put("type", type);
		AsyncHttpManager.post("/ccreationAction!searchCreationList.do", params, responseHandler);
	}
	/**消息提醒统计*/
	public static void getMessageStatistics(TextHttpResponseHandler responseHandler) {
		// No fields are sent; the counts are returned through the handler.
		RequestParams params = new RequestParams();
		AsyncHttpManager.post("/notifyPhoneAction!notifyListCount.do", params, responseHandler);
	}
	/*查询消息列表*/
	public static void getOrderMessage(int page, int size, String typesystem, String type, String state, TextHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Here page and size go to RequestParams as ints rather than as strings built beforehand,
		// unlike the other list methods.
		params.put("page", page);
		params.put("size", size);
		params.put("typesystem", typesystem);
		params.put("type", type);
		params.put("state", state);
		AsyncHttpManager.post("/notifyPhoneAction!notifyList.do", params, responseHandler);
	}
	/**
	 * 将消息标记为已读
	 * @param notifyId
	 * @param responseHandler
	 */
	public static void motifyMessageState(String notifyId, TextHttpResponseHandler responseHandler) {
		// The single notifyId goes under the plural key ids, the same key deleteMessage uses for
		// notifyIds.
		RequestParams params = new RequestParams();
		params.put("ids", notifyId);
		AsyncHttpManager.post("/notifyPhoneAction!updateNotifyStateYes.do", params, responseHandler);
	}
	/**
	 * 删除消息
	 * @param notifyIds
	 * @param responseHandler
	 */
	public static void deleteMessage(String notifyIds, TextHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("ids", notifyIds);
		AsyncHttpManager.post("/notifyPhoneAction!deleteNotify.do", params, responseHandler);
	}

	/**
	 * 修改标签名称
	 * @param id
	 * @param newNodeName
	 * @param responseHandler
	 */
	public static void modifyLabelName(String id, String newNodeName, TextHttpResponseHandler responseHandler) {
		// The keys match delLabel and addlabel: folderid names the label and foldername carries
		// the new name.
		RequestParams params = new RequestParams();
		params.put("folderid", id);
		params.put("foldername", newNodeName);
		AsyncHttpManager.post("/cfolderAction!updateFolder.do", params, responseHandler);
	}
	/**
	 * 本地订单生成
	 * @param orderId
	 * @param type
	 * @param responseHandler
	 */
	public static void getOrderNumber(String orderId, String type, TextHttpResponseHandler responseHandler) {
		// Sends exactly the same keys to the same action as buyPatent; only the handler type
		// differs.
		RequestParams params = new RequestParams();
		params.put("businessId", orderId);
		params.put("payType", type );
		AsyncHttpManager.post("/patentMarkAction!payOrderPatent.do", params, responseHandler);
	}
	/**
	 * 统计用户接口
	 * 
	 * @param userStatistics
	 * @param responseHandler
	 */
	public static void statisticsUser(UserStatistics userStatistics, TextHttpResponseHandler responseHandler) {
		// Five values come from userStatistics, which must be non-null; platform and type are set
		// to "1" on every call.
		RequestParams params = new RequestParams();
		params.put("devicenum", userStatistics.getDeviceId());
		params.put("versionnum", userStatistics.getVersionName());
		params.put("phonetype", userStatistics.getPhoneType());
		params.put("systemtype", userStatistics.getSystemType());
		params.put("channel", userStatistics.getChannel());
		params.put("platform", "1");
		params.put("type", "1");
		AsyncHttpManager.post("/otherAction!userStatistics.do", params, responseHandler);
	}

	/**
	 * 查询当前用户信息（旧版界面）
	 * @param handler
	 */
	public static void userInfoSearch(AsyncHttpResponseHandler handler) {
		// The request carries no fields.
		AsyncHttpManager.post("/usermgrAction!userInfoSearch.do", new RequestParams(), handler);
	}

	// ---- older screens: home, works, folders, certificates, storage ----

	/**
	 * 获取我的创意统计（总数、已存证、未存证）
	 * @param handler
	 */
	public static void getOriginaltyTotal(AsyncHttpResponseHandler handler) {
		// Only totals are requested; no paging or filter fields are sent.
		AsyncHttpManager.post("/ccreationAction!getOriginaltyTotal.do", new RequestParams(), handler);
	}

	/**
	 * 获取空间套餐价格列表
	 * @param handler
	 */
	public static void getSpacePrices(AsyncHttpResponseHandler handler) {
		// No fields are sent; the price list comes back through the handler.
		AsyncHttpManager.post("/pserviceSuitPhoneAction!getSpacePrices.do", new RequestParams(), handler);
	}

	/**
	 * 获取电子凭证列表
	 * @param page
	 * @param size
	 * @param handler
	 */
	public static void receipt(int page, int size, AsyncHttpResponseHandler handler) {
		// page and size are sent as strings, as in the other list calls.
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(size));
		AsyncHttpManager.post("/certificationAction!receipt.do", params, handler);
	}

	/**
	 * 获取业务介绍
	 * @param handler
	 */
	public static void bussIntroduct(AsyncHttpResponseHandler handler) {
		// No fields are sent.
		AsyncHttpManager.post("/otherAction!bussIntroduct.do", new RequestParams(), handler);
	}

	// ---- older screens: profile, real-name authentication, password recovery ----

	/**
	 * 修改用户信息（旧版界面）
	 * @param params
	 * @param handler
	 */
	public static void userInfoUpdate(UserInfoUpdateRequest params, AsyncHttpResponseHandler handler) {
		// params is already a prepared request object and is passed through unchanged with the
		// action path.
		AsyncHttpManager.post("/usermgrAction!userInfoUpdate.do", params, handler);
	}

	/**
	 * 查询实名认证信息
	 * @param handler
	 */
	public static void realInfoSearch(AsyncHttpResponseHandler handler) {
		AsyncHttpManager.post("/usermgrAction!realInfoSearch.do", new RequestParams(), handler);
	}

	/**
	 * 提交实名认证（个人/企业）
	 * @param params
	 * @param handler
	 */
	public static void realInfoUpdate(RealInfoUpdateRequest params, AsyncHttpResponseHandler handler) {
		// As with userInfoUpdate, the prepared request object goes through unchanged, with no
		// extra fields.
		AsyncHttpManager.post("/usermgrAction!realInfoUpdate.do", params, handler);
	}

	/**
	 * 发送邮箱激活邮件
	 * @param userEmail
	 * @param handler
	 */
	public static void activateEmail(String userEmail, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		AsyncHttpManager.post("/usermgrAction!activateEmail.do", params, handler);
	}

	/**
	 * 通过邮箱找回密码（发送重置邮件）
	 * @param userEmail
	 * @param handler
	 */
	public static void forgetPwd(String userEmail, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		AsyncHttpManager.post("/usermgrAction!forgetPwd.do", params, handler);
	}

	/**
	 * 设置密保问题
	 * @param userEmail
	 * @param answer1
	 * @param answer2
	 * @param answer3
	 * @param question1
	 * @param question2
	 * @param question3
	 * @param handler
	 */
	public static void secretQuestion(String userEmail, String answer1, String answer2, String answer3, String question1, String question2, String question3, AsyncHttpResponseHandler handler) {
		// Each answerN argument lands on key answerN and each questionN on questionN, so callers
		// must keep the argument order: the email, then three answers, then three questions.
		RequestParams params = new RequestParams();
		params.put("userEmail", userEmail);
		params.put("answer1", answer1);
		params.put("answer2", answer2);
		params.put("answer3", answer3);
		params.put("question1", question1);
		params.put("question2", question2);
		params.put("question3", question3);
		AsyncHttpManager.post("/usermgrAction!secretQuestion.do", params, handler);
	}

	// ---- older screens: patents, trademarks, copyrights, applicants, addresses ----

	/**
	 * 获取我的专利统计（总数、已支付、未支付）
	 * @param handler
	 */
	public static void getMyPatentsTotal(AsyncHttpResponseHandler handler) {
		// Only totals are requested, with no fields, like getMyTrademarksTotal.
		AsyncHttpManager.post("/patentMarkAction!getMyPatentsTotal.do", new RequestParams(), handler);
	}

	/**
	 * 申请专利（旧版界面）
	 * @param creationid
	 * @param patentName
	 * @param soundrecordurl
	 * @param use
	 * @param email
	 * @param handler
	 */
	public static void registPatent(String creationid, String patentName, String soundrecordurl, String use, String email, AsyncHttpResponseHandler handler) {
		// Posts to the same registPatent action as applyForPatent but without servetype and
		// patentGenre, taking plain strings instead of a PatentApplication.
		RequestParams params = new RequestParams();
		params.put("creationid", creationid);
		params.put("patentName", patentName);
		params.put("soundrecordurl", soundrecordurl);
		params.put("use", use);
		params.put("email", email);
		AsyncHttpManager.post("/patentMarkAction!registPatent.do", params, handler);
	}

	/**
	 * 上传专利费用减缓证明
	 * @param params
	 * @param handler
	 */
	public static void uploadProxyCost(RequestParams params, AsyncHttpResponseHandler handler) {
		// The caller builds params; this method only supplies the patent action path.
		AsyncHttpManager.post("/patentMarkAction!updatePatentReduceUrl.do", params, handler);
	}

	/**
	 * 获取我的商标统计（总数、已支付、未支付）
	 * @param handler
	 */
	public static void getMyTrademarksTotal(AsyncHttpResponseHandler handler) {
		AsyncHttpManager.post("/trademarkAction!getMyTrademarksTotal.do", new RequestParams(), handler);
	}

	/**
	 * 同意或不同意推荐的商标类别（旧版界面）
	 * @param params id，state（3同意，4不同意）
	 * @param handler
	 */
	public static void submitResult(RequestParams params, AsyncHttpResponseHandler handler) {
		// Nothing is added to params; it is forwarded unchanged.
		AsyncHttpManager.post("/trademarkAction!submitResult.do", params, handler);
	}

	/**
	 * 提交商标注册（旧版界面）
	 * @param idPicture
	 * @param creationid
	 * @param use
	 * @param tel
	 * @param email
	 * @param country
	 * @param address
	 * @param soundrecordurl
	 * @param postcode
	 * @param ideaname
	 * @param applyuser
	 * @param handler
	 */
	public static void registTrademark(String idPicture, String creationid, String use, String tel, String email, String country,
			String address, String soundrecordurl, String postcode, String ideaname, String applyuser, AsyncHttpResponseHandler handler) {
		// Eleven string arguments each map to a key of the same name; the six-argument
		// registTrademark overload posts to this action with only creationid, ideaname, use, email
		// and soundrecordurl.
		RequestParams params = new RequestParams();
		params.put("idPicture", idPicture);
		params.put("creationid", creationid);
		params.put("use", use);
		params.put("tel", tel);
		params.put("email", email);
		params.put("country", country);
		params.put("address", address);
		params.put("soundrecordurl", soundrecordurl);
		params.put("postcode", postcode);
		params.put("ideaname", ideaname);
		params.put("applyuser", applyuser);
		AsyncHttpManager.post("/trademarkAction!registTrademark.do", params, handler);
	}

	/**
	 * 提交证书的申请人或收件地址（旧版界面）
	 * @param certId
	 * @param person 申请人，不提交时为null
	 * @param receiver 收件地址，不提交时为null
	 * @param handler
	 */
	public static void updateCertifiInfo(String certId, Applicant person, ReceiveAddress receiver, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", certId);
		// Applicant fields are added only for a non-null person, as appname, cardno and apptype,
		// the same keys toTestifyRegister uses.
		if (person != null) {
			params.put("appname", person.getApplicantName());
			params.put("cardno", person.getCardnum());
			params.put("apptype", person.getType());
		}
		// Receiver fields follow the same rule; with person set and receiver null, the request
		// carries id, appname, cardno and apptype.
		if (receiver != null) {
			params.put("receivername", receiver.getName());
			params.put("address", receiver.getAddress());
			params.put("tel", receiver.getTel());
			params.put("postcode", receiver.getPostcode());
		}
		// id is always present, so a call with both person and receiver null posts just the
		// certificate id.
		AsyncHttpManager.post("/certificationAction!updateCertifiInfo.do", params, handler);
	}
}
