/*
 * Plain data holder for one level of an org-user tree: a tree type, a selection mode, a name, the
 * parent node and the child nodes under it. Every method only reads or writes its own field, so
 * null values and the given list instance pass through unchanged.
 */
package cn.mr.venus.widget.formwidget.orgUser;

import cn.mr.venus.attendance.dto.OrgUsrNodeDto;

import java.util.List;

public class MobileOrgUsrDto {
    private static final long serialVersionUID = -6858591868431844839L;
    private String treeType;
    private String selectionMode;
    private String name;
    /**
     * Node whose children are held in values.
     */
    private OrgUsrNodeDto parentNode;
    /**
     * Child nodes of parentNode, stored as given without copying.
     */
    private List<OrgUsrNodeDto> values;

    public List<OrgUsrNodeDto> getValues() {
        return values;
    }

    public String getTreeType() {
        return treeType;
    }

    public void setTreeType(String treeType) {
        this.treeType = treeType;
    }

    public String getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(String selectionMode) {
        this.selectionMode = selectionMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValues(List<OrgUsrNodeDto> values) {
        this.values = values;
    }

    public OrgUsrNodeDto getParentNode() {
        return parentNode;
    }

    public void setParentNode(OrgUsrNodeDto parentNode) {
        this.parentNode = parentNode;
    }
}
