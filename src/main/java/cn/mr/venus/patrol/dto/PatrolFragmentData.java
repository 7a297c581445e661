/*
 * Pairs one patrol page fragment with its title. Both are fixed in the constructor, since there
 * are no setters.
 */
package cn.mr.venus.patrol.dto;

import android.support.v4.app.Fragment;

/**
 * 巡检页面的一页：fragment 及其标题
 */
public class PatrolFragmentData {

    private Fragment fragment;

    private String title;

    public PatrolFragmentData(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
