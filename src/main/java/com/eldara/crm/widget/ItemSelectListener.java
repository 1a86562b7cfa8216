package com.eldara.crm.widget;

/** The other version's name for PopDialog's item listener (ActionMenu). */
public interface ItemSelectListener extends PopDialog.IOnActionItemClickListener {
}
