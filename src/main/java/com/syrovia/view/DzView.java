/*
 * Finds the first view of a given type in a view tree, walking it depth-first from the root.
 */
package com.syrovia.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * 视图查找
 */
public abstract class DzView {
    /**
     * 在视图自身及其子视图中（深度优先）查找第一个指定类型的视图
     *
     * @return 找到的视图，没有时返回 null
     */
    public static <T extends View> T findChildOrMe(View view, Class<T> cls) {
        if (view == null)
            return null;
        // The root is tested before its children, so a matching root is returned itself.
        if (cls.isInstance(view))
            return cls.cast(view);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T child = findChildOrMe(group.getChildAt(i), cls);
                // The first subtree with a match ends the search, and later siblings are not
                // visited.
                if (child != null)
                    return child;
            }
        }
        return null;
    }
}
