package com.syrovia.data;

import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * @ClassName: DzAttributeSet
 * @Description: Android AttributeSet 的一些辅助方法封装
 */
public abstract class DzAttributeSet {
	/**
	 * 查找XML资源中的属性
	 * 
	 * @param attrs
	 *            属性Set
	 * @param name
	 *            属性名称
	 * @return >= 0属性的索引 , -1表示找不到属性
	 */
	public static int findAttribute(AttributeSet attrs, String name) {
		// A null set or empty name gives -1; the scan runs from the last attribute down and
		// returns the first match.
		if (attrs != null && !TextUtils.isEmpty(name)) {
			// 由于属性没有重复的现象，所以在找到后且不重新赋值就可以退出循环
			for (int i = attrs.getAttributeCount() - 1; i >= 0; --i) {
				if (name.equals(attrs.getAttributeName(i))) {
					return i;
				}
			}
		}

		return -1;
	}
}
