package com.eldara.crm.pickerview.utils;

import android.view.Gravity;

import com.eldara.crm.R;

/**
 * Description:Get the appropriate animation
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * @param gravity   Bottom DropDown animation
     * @param isInAnim  show animation
     * @return Animation ID
     */
    public static int getAnimationResource(int gravity, boolean isInAnim){
        int animID = INVALID;
        switch (gravity){
        	case Gravity.BOTTOM:
        		animID = isInAnim ?R.anim.slide_in_bottom:R.anim.slide_out_bottom;
        		break;
        }
        return animID;
    }

}
