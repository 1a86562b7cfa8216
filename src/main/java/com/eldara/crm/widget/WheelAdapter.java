package com.eldara.crm.widget;

/** The simplest Adapter object that provides items list for wheel view */
public interface WheelAdapter {
    /**
     * 获取此适配器中的项目数
     * @return 数量项目
     */
    public int getItemsCount();
    
    /**
     * 获取列表中指定标签的长度。
     * @return 最大长度。
     */
    public int getMaximumLength();
    
    /**
     * 获取此轮可用的项目
     * Index 必须在 0..getItemsCount()-1
     * @param index  项目索引
     * @return 该轮上的项目或 null
     */
    public String getItem(int index);

}
