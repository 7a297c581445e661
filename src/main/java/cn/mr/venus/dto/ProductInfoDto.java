/*
 * Read-only product detail that carries only the name here.
 */
package cn.mr.venus.dto;

/**
 * 产品详情
 */
public class ProductInfoDto {

    private String name;

    public String getName() {
        return name;
    }
}
