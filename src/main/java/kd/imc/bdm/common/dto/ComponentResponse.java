/*
 * Immutable result of a tax-control component call: every field is final and is set once by a
 * constructor. The two-argument form suits error or empty replies and leaves zjls, data and list
 * null, so callers must null-check them.
 */
package kd.imc.bdm.common.dto;

import java.util.List;

/**
 * 税控组件接口的返回
 *
 * @param <T> 数据（sjd/data）和列表（lists）的类型
 */
public class ComponentResponse<T> {

    /**
     * 返回码
     */
    private final String errcode;
    /**
     * 返回描述
     */
    private final String description;
    /**
     * 总张数
     */
    private final Integer zjls;
    /**
     * 返回数据
     */
    private final T data;
    /**
     * 返回列表
     */
    private final List<T> list;

    public ComponentResponse(String errcode, String description, Integer zjls, T data, List<T> list) {
        this.errcode = errcode;
        this.description = description;
        this.zjls = zjls;
        this.data = data;
        this.list = list;
    }

    public ComponentResponse(String errcode, String description) {
        this(errcode, description, null, null, null);
    }

    public String getErrcode() {
        return errcode;
    }

    public String getDescription() {
        return description;
    }

    public Integer getZjls() {
        return zjls;
    }

    public T getData() {
        return data;
    }

    /**
     * Returns the same list reference the constructor received, so changes made through it are
     * seen by everyone holding this response.
     */
    public List<T> getList() {
        return list;
    }
}
