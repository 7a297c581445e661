/*
 * Product category choice with a server id, a name, a type code and a view-only selected flag.
 */
package cn.mr.venus.dto;

/**
 * 产品分类（开店时选择经营类目）
 */
public class ProductCategoryDto {

    private String dataId;

    private String name;

    /**
     * 1 服务，其他为实物
     */
    private int categoryTypeVal;

    /**
     * 是否选中，仅界面使用
     */
    private boolean selected;

    public String getDataId() {
        return dataId;
    }

    public String getName() {
        return name;
    }

    public int getCategoryTypeVal() {
        return categoryTypeVal;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Prints every field, for example ProductCategoryDto{dataId='7', name='X',
        // categoryTypeVal=1, selected=false}. A null string prints as 'null' inside the quotes.
        return "ProductCategoryDto{" +
                "dataId='" + dataId + '\'' +
                ", name='" + name + '\'' +
                ", categoryTypeVal=" + categoryTypeVal +
                ", selected=" + selected +
                '}';
    }
}
