/*
 * Base fragment for org-user tree pages; updateOrgData does nothing unless a subclass overrides
 * it.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import cn.mr.venus.widget.BaseFragment;

public abstract class BaseOrgUserTreeFragment extends BaseFragment {
    public void updateOrgData(String dataId,boolean isSelected){}
}
