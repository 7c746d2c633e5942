/*
 * Orders files by String.compareTo on their names, a case-sensitive order; any exception while
 * comparing makes the pair compare equal.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import java.io.File;
import java.util.Comparator;

/**
 * @describe 类描述：文件名称排序比较器
 */
class FileNameComparator implements Comparator<File>{
	@Override
	public int compare(File lhs, File rhs) {
		int result;
		try {
			String lhsFileName = lhs.getName();
			String rhsFileName = rhs.getName();
			result = lhsFileName.compareTo(rhsFileName);
			return result;
		} catch (Exception e) {
			return 0;
		}
	}
}
