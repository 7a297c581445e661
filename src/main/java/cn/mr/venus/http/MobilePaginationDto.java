/*
 * A write-only holder of paging options: whether to paginate, the start position, page size, sort
 * field and direction. The numbers and the ascending flag are kept as strings.
 */
package cn.mr.venus.http;

/**
 * 分页查询参数，放在请求的 pagination 中
 */
public class MobilePaginationDto {

    // 是否分页
    private boolean needsPaginate;

    // 起始位置，从1开始
    private String startPos;

    // 每页条数
    private String pageSize;

    // 排序字段
    private String sortProperty;

    // 是否升序，"true"/"false"
    private String asc;

    /**
     * A primitive boolean: without this call needsPaginate stays false.
     */
    public void setNeedsPaginate(boolean needsPaginate) {
        this.needsPaginate = needsPaginate;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortProperty(String sortProperty) {
        this.sortProperty = sortProperty;
    }

    public void setAsc(String asc) {
        this.asc = asc;
    }
}
