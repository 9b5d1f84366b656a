/*
 * Node in a tag tree: children holds the sub-tags, parent and level place the node, fullName holds
 * the slash path, and isChecked and parentPos carry selection state in lists.
 */
package com.elsatro.service.bean;

import java.util.List;

public class TagBean extends BaseBean {

    public static final String KEY = "TagBean";
    public boolean isChecked = false;

    public int parentPos;//(辅助)父类位置信息(需求)专用
    public List<StandardTagBean> commodityBase;
    public int id;

    public String fullName;// /水电/电路布线/安装插座;
    public List<TagBean> children;
    public String type; // 商品支持类型
    public String level;// 二级;
    public String tag;
    public String parent;

    /**
     * Prints children through this same method, so a node's string contains its whole subtree.
     */
    @Override
    public String toString() {
        return "TagBean{" +
                "id=" + id +
                ", children=" + children +
                ", type='" + type + '\'' +
                ", tag='" + tag + '\'' +
                ", parent='" + parent + '\'' +
                ", isChecked=" + isChecked +
                ", commodityBase=" + commodityBase +
                ", fullName='" + fullName + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
