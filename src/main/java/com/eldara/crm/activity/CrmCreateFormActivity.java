/*
 * Builds a form in code at runtime inside the dy_table container of crm_table_layout. onCreate
 * calls dynamicLayout twice, and each call appends one section: a grey title, a one-pixel top
 * rule, a vertical block of rows, and a bottom rule when at least one row was made. Each row pairs
 * a label TextView with a right-aligned single-line EditText on white, with inset rules between
 * rows. The nextId field is the only state shared between the calls, and it decides which view ids
 * the next section hands out.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;

public class CrmCreateFormActivity extends Activity {
    /**
     * Set in onCreate before dynamicLayout runs, since every section is added to it.
     */
    private LinearLayout formTableLayout;
    /**
     * Next view id to hand out. dynamicLayout starts counting from it and leaves it one past the
     * last id it used, so the very first label gets id 0.
     */
    private int nextId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_table_layout);
        formTableLayout = (LinearLayout) findViewById(R.id.dy_table);
        // Each call appends its own section under formTableLayout, so this gives two stacked
        // sections of 5 and 6 rows. Ids continue from where the previous call stopped, so each
        // section gets its own ids.
        dynamicLayout(5); //动态生成布局
        dynamicLayout(6); //动态生成布局
    }

    /**
     * Appends one section with length rows to formTableLayout. The section container is attached
     * first and filled afterwards, which still shows the later children. With length 0 the loop
     * does nothing, so the section is just the title and top rule, and nextId still moves up by
     * one.
     */
    private void dynamicLayout(int length) {
        final LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        formTableLayout.addView(contentLayout, contentParams);
        //createForm
        TextView titleInfoTextView = new TextView(this);
        titleInfoTextView.setText("基本信息");
        titleInfoTextView.setTextColor(Color.parseColor("#737378"));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins, padding and the 1-high rule heights are raw pixels, not density-scaled units.
        titleParams.setMargins(40, 40, 0, 20);
        contentLayout.addView(titleInfoTextView, titleParams);
        final LinearLayout bodyLayout = new LinearLayout(this);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(bodyLayout, bodyParams);

        // A TextView with no text, a grey background and a height of one pixel acts as the
        // horizontal rule above the rows.
        TextView headline = new TextView(this);
        headline.setBackgroundColor(Color.parseColor("#CAC9CC"));
        LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        bodyLayout.addView(headline, headLayoutParams);

        //dynamic layout
        LinearLayout block1 = new LinearLayout(this);
        LinearLayout.LayoutParams block1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        block1.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.addView(block1, block1Params);
        // Becomes true once a row has been built, and after the loop it decides whether the bottom
        // rule is added.
        boolean isSingleEdit = false;
        int tmpId = nextId;
        for (int i = 0; i < length; i++) {
            if(i < 0) {
                isSingleEdit = false;
                tmpId += 1;
                final LinearLayout lyMultip = new LinearLayout(this);
                lyMultip.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams paramsMultip = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                block1.addView(lyMultip, paramsMultip);

                TextView multipTitle = new TextView(this);
                multipTitle.setText("备注");
                multipTitle.setTextColor(Color.parseColor("#737378"));
                LinearLayout.LayoutParams multipTitleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                multipTitleParams.setMargins(40, 20, 0, 20);
                lyMultip.addView(multipTitle, multipTitleParams);

                final LinearLayout multipBodyLayout = new LinearLayout(this);
                LinearLayout.LayoutParams multipBodyParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                multipBodyLayout.setOrientation(LinearLayout.VERTICAL);
                lyMultip.addView(multipBodyLayout, multipBodyParams);
                TextView headlineMultip = new TextView(this);
                headlineMultip.setBackgroundColor(Color.parseColor("#CAC9CC"));
                LinearLayout.LayoutParams headMultipParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                multipBodyLayout.addView(headlineMultip, headMultipParams);

                EditText tmpMultipEdit = new EditText(this);
                tmpMultipEdit.setId(tmpId);
                tmpMultipEdit.setTextSize(18);
                tmpMultipEdit.setGravity(Gravity.TOP | Gravity.LEFT);
                tmpMultipEdit.setHint("点击填写");
                tmpMultipEdit.setText("AAAAA");
                tmpMultipEdit.setMinLines(4);
                tmpMultipEdit.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams multipEditParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                multipBodyLayout.addView(tmpMultipEdit, multipEditParams);

                TextView footlineMultip = new TextView(this);
                footlineMultip.setBackgroundColor(Color.parseColor("#CAC9CC"));
                LinearLayout.LayoutParams footMultipParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                footMultipParams.setMargins(0, 0, 0, 40);
                multipBodyLayout.addView(footlineMultip, footMultipParams);
            } else {
                isSingleEdit = true;
                // Ids do not step by one: tmpId grows by i before the label and by 1 before the
                // input. From 0 with length 5 the label/input ids are 0/1, 2/3, 5/6, 9/10, 14/15
                // and nextId ends at 16; the second section of 6 rows then uses 16/17, 18/19,
                // 21/22, 25/26, 30/31, 36/37.
                tmpId += i;
                final LinearLayout ly = new LinearLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row is a horizontal LinearLayout (the default orientation), so the label
                // sits at the left and the MATCH_PARENT input fills the remaining width.
                ly.setPadding(40, 20, 10, 20);
                ly.setBackgroundColor(Color.WHITE);
                block1.addView(ly, params);

                TextView tmpView = new TextView(this);
                tmpView.setId(tmpId);
                tmpView.setTextSize(14);
                tmpView.setText("txtInfo1");
                LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ly.addView(tmpView, txtParams);
                tmpId += 1;
                EditText tmpEdit = new EditText(this);
                tmpEdit.setId(tmpId);
                tmpEdit.setTextSize(14);
                // Right gravity puts typed text and the hint at the right edge, opposite the
                // label.
                tmpEdit.setGravity(Gravity.RIGHT);
                tmpEdit.setHint("(必填)");
                tmpEdit.setSingleLine(true);
                tmpEdit.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ly.addView(tmpEdit, editParams);

                // Inset rules go only between rows: the length - 1 check skips the last row, where
                // the full-width bottom rule takes over.
                if(i < length - 1 && isSingleEdit) {
                    TextView lineTextView = new TextView(this);
                    lineTextView.setBackgroundColor(Color.parseColor("#CAC9CC"));
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    // A left margin of 40 matches the row's left padding, so the rule starts under
                    // the label text.
                    lineParams.setMargins(40, 0, 0, 0);
                    block1.addView(lineTextView, lineParams);
                }

            }
        }

        // One past the last id used, so the next section's first label does not reuse this
        // section's last input id.
        nextId = tmpId + 1;

        // Skipped when length is 0, leaving the section with only its top rule.
        if(isSingleEdit) {
            TextView footline = new TextView(this);
            footline.setBackgroundColor(Color.parseColor("#CAC9CC"));
            LinearLayout.LayoutParams footLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            bodyLayout.addView(footline, footLayoutParams);
        }

    }


}
