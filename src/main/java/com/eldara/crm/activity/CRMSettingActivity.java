/*
 * Shows one switch for each CRM menu and remembers whether each is open or closed. onCreate binds
 * the views, then initValues loads eight boolean flags from the app's private SharedPreferences,
 * hides menu rows the user lacks permission for according to AuthorManager, and paints each switch
 * image from its flag. onClick flips a flag and repaints only that switch's image; nothing is
 * stored at that moment. onPause writes all eight flags back under the same keys, so a change made
 * here is persisted only when the page leaves the foreground.
 */
package com.eldara.crm.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldara.crm.R;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.widget.TitleView;

import java.util.Map;

/**
 * 功能菜单设置页面
 */
public class CRMSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title bar; initValues registers this activity as its first listener, and onClick finishes
     * the page when the clicked view id is R.id.id_left_text.
     */
    private TitleView titleView;
    // 菜单状态图片展示
    private ImageView crm_setting_dashboard_iv, crm_setting_campaign_iv,
            crm_setting_lead_iv, crm_setting_account_iv,
            crm_setting_contact_iv, crm_setting_opportunity_iv,
            crm_setting_activity_record_iv, crm_setting_product_iv;

    /**
     * Row containers whose visibility follows the menu permission map; initValues sets the first
     * six of them, in declaration order, from map keys 0 to 5.
     */
    private RelativeLayout rl_dashboard, rl_campaign, rl_salelead,
            rl_customer, rl_contact, rl_saleoppor, rl_activity_record;

    // 菜单状态open/close
    private boolean dashboard = true, campaign = true, lead = true,
            account = true, contact = true, opportunity = true,
            activity_record = true, product = true;

    /**
     * Opened in initValues and reused by onPause, so onPause depends on onCreate having run first,
     * which the activity lifecycle ensures.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_crm_setting);

        // Views must be bound before initValues, because initValues sets their images and
        // visibility.
        initViews();
        initValues();
    }

    /**
     * Makes this activity the click listener of all eight switch images so onClick can tell them
     * apart by view id; the rows get no listener, so only a tap on the image itself toggles a
     * menu.
     */
    private void initViews() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        crm_setting_dashboard_iv = (ImageView) findViewById(R.id.crm_setting_dashboard_iv);
        crm_setting_campaign_iv = (ImageView) findViewById(R.id.crm_setting_campaign_iv);
        crm_setting_lead_iv = (ImageView) findViewById(R.id.crm_setting_lead_iv);
        crm_setting_account_iv = (ImageView) findViewById(R.id.crm_setting_account_iv);
        crm_setting_contact_iv = (ImageView) findViewById(R.id.crm_setting_contact_iv);
        crm_setting_opportunity_iv = (ImageView) findViewById(R.id.crm_setting_opportunity_iv);
        crm_setting_activity_record_iv = (ImageView) findViewById(R.id.crm_setting_activity_record_iv);
        crm_setting_product_iv = (ImageView) findViewById(R.id.crm_setting_product_iv);

        rl_dashboard = ((RelativeLayout) findViewById(R.id.rl_dashboard));
        rl_campaign = ((RelativeLayout) findViewById(R.id.rl_campaign));
        rl_salelead = ((RelativeLayout) findViewById(R.id.rl_salelead));
        rl_customer = ((RelativeLayout) findViewById(R.id.rl_customer));
        rl_contact = ((RelativeLayout) findViewById(R.id.rl_contact));
        rl_saleoppor = ((RelativeLayout) findViewById(R.id.rl_saleoppor));
        rl_activity_record = ((RelativeLayout) findViewById(R.id.rl_activity_record));

        crm_setting_dashboard_iv.setOnClickListener(this);
        crm_setting_campaign_iv.setOnClickListener(this);
        crm_setting_lead_iv.setOnClickListener(this);
        crm_setting_account_iv.setOnClickListener(this);
        crm_setting_contact_iv.setOnClickListener(this);
        crm_setting_opportunity_iv.setOnClickListener(this);
        crm_setting_activity_record_iv.setOnClickListener(this);
        crm_setting_product_iv.setOnClickListener(this);
    }

    /**
     * 初始化菜单状态
     */
    private void initValues() {
        // The preferences file is named after the package and opened in private mode; onPause
        // writes the flags back through this same instance.
        mPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // These keys must match the ones written in onPause exactly; a missing key yields true, so
        // on first launch every menu reads as open, and the field initializers are overwritten
        // either way.
        dashboard = mPreferences.getBoolean("dashboard", true);
        campaign = mPreferences.getBoolean("campaign", true);
        lead = mPreferences.getBoolean("lead", true);
        account = mPreferences.getBoolean("account", true);
        contact = mPreferences.getBoolean("contact", true);
        opportunity = mPreferences.getBoolean("opportunity", true);
        activity_record = mPreferences.getBoolean("activity_record", true);
        product = mPreferences.getBoolean("product", true);

        // The permission map is keyed by menu index with integer values, and only the value 1
        // shows a row: a map with key 0 holding 1 and key 1 holding 0 keeps the dashboard row and
        // sets the campaign row to GONE, so it takes no space. Hiding a row leaves its stored
        // open/close flag unchanged.
        AuthorManager mManager = AuthorManager.getInstance();
        Map<Integer, Object> hashMap = (Map) mManager.getMenusAuthor();

        // dashboard
        if ((Integer) hashMap.get(0) == 1) {
            rl_dashboard.setVisibility(View.VISIBLE);
        } else {
            rl_dashboard.setVisibility(View.GONE);
        }
        // campaign
        if ((Integer) hashMap.get(1) == 1) {
            rl_campaign.setVisibility(View.VISIBLE);
        } else {
            rl_campaign.setVisibility(View.GONE);
        }
        // salelead
        if ((Integer) hashMap.get(2) == 1) {
            rl_salelead.setVisibility(View.VISIBLE);
        } else {
            rl_salelead.setVisibility(View.GONE);
        }
        // customer
        if ((Integer) hashMap.get(3) == 1) {
            rl_customer.setVisibility(View.VISIBLE);
        } else {
            rl_customer.setVisibility(View.GONE);
        }
        // contact
        if ((Integer) hashMap.get(4) == 1) {
            rl_contact.setVisibility(View.VISIBLE);
        } else {
            rl_contact.setVisibility(View.GONE);
        }
        // saleoppor
        if ((Integer) hashMap.get(5) == 1) {
            rl_saleoppor.setVisibility(View.VISIBLE);
        } else {
            rl_saleoppor.setVisibility(View.GONE);
        }

        // Each image is chosen from its flag alone, the open drawable for true and the close
        // drawable for false; onClick repeats the same choice after a toggle.
        if (dashboard)
            crm_setting_dashboard_iv
                    .setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_dashboard_iv
                    .setImageResource(R.drawable.menu_setting_close);
        if (campaign)
            crm_setting_campaign_iv
                    .setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_campaign_iv
                    .setImageResource(R.drawable.menu_setting_close);
        if (lead)
            crm_setting_lead_iv.setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_lead_iv.setImageResource(R.drawable.menu_setting_close);
        if (account)
            crm_setting_account_iv
                    .setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_account_iv
                    .setImageResource(R.drawable.menu_setting_close);
        if (contact)
            crm_setting_contact_iv
                    .setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_contact_iv
                    .setImageResource(R.drawable.menu_setting_close);
        if (opportunity)
            crm_setting_opportunity_iv
                    .setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_opportunity_iv
                    .setImageResource(R.drawable.menu_setting_close);
        if (activity_record)
            crm_setting_activity_record_iv
                    .setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_activity_record_iv
                    .setImageResource(R.drawable.menu_setting_close);
        if (product)
            crm_setting_product_iv
                    .setImageResource(R.drawable.menu_setting_open);
        else
            crm_setting_product_iv
                    .setImageResource(R.drawable.menu_setting_close);

        // The title bar gets the setting title, white text, the back button drawable and this
        // activity as its first listener; the other three listener slots are passed null.
        titleView.setTitle(0, R.string.crmSetting, 0, 0);
        titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setIsShow(0, 0, View.GONE, View.GONE);
        titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
        titleView.setListeners(this, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // Each switch case inverts its flag and then swaps the image, so two taps on one switch
        // take it from true to false and back to true. The flag stays only in memory until onPause
        // saves it.
        switch (v.getId()) {
            case R.id.crm_setting_dashboard_iv:
                dashboard = !dashboard;
                if (dashboard)
                    crm_setting_dashboard_iv
                            .setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_dashboard_iv
                            .setImageResource(R.drawable.menu_setting_close);
                break;
            case R.id.crm_setting_campaign_iv:
                campaign = !campaign;
                if (campaign)
                    crm_setting_campaign_iv
                            .setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_campaign_iv
                            .setImageResource(R.drawable.menu_setting_close);
                break;
            case R.id.crm_setting_lead_iv:
                lead = !lead;
                if (lead)
                    crm_setting_lead_iv.setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_lead_iv.setImageResource(R.drawable.menu_setting_close);
                break;
            case R.id.crm_setting_account_iv:
                account = !account;
                if (account)
                    crm_setting_account_iv
                            .setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_account_iv
                            .setImageResource(R.drawable.menu_setting_close);
                break;
            case R.id.crm_setting_contact_iv:
                contact = !contact;
                if (contact)
                    crm_setting_contact_iv
                            .setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_contact_iv
                            .setImageResource(R.drawable.menu_setting_close);
                break;
            case R.id.crm_setting_opportunity_iv:
                opportunity = !opportunity;
                if (opportunity)
                    crm_setting_opportunity_iv
                            .setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_opportunity_iv
                            .setImageResource(R.drawable.menu_setting_close);
                break;
            case R.id.crm_setting_activity_record_iv:
                activity_record = !activity_record;
                if (activity_record)
                    crm_setting_activity_record_iv
                            .setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_activity_record_iv
                            .setImageResource(R.drawable.menu_setting_close);
                break;
            case R.id.crm_setting_product_iv:
                product = !product;
                if (product)
                    crm_setting_product_iv
                            .setImageResource(R.drawable.menu_setting_open);
                else
                    crm_setting_product_iv
                            .setImageResource(R.drawable.menu_setting_close);
                break;
            // Leaving by the title bar does no explicit save; finishing still passes through
            // onPause, which writes the flags.
            case R.id.id_left_text:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 退出时保存菜单状态
     */
    @Override
    public void onPause() {
        super.onPause();
        // All eight flags are written every time, under the keys initValues reads, whether or not
        // any of them changed.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("dashboard", dashboard);
        editor.putBoolean("campaign", campaign);
        editor.putBoolean("lead", lead);
        editor.putBoolean("account", account);
        editor.putBoolean("contact", contact);
        editor.putBoolean("opportunity", opportunity);
        editor.putBoolean("activity_record", activity_record);
        editor.putBoolean("product", product);
        // commit writes to storage synchronously on the calling thread before it returns.
        editor.commit();
    }
}
