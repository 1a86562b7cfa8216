/*
 * Shows one image in a ShowBigView, and a tap on it closes the screen. The URL comes from the
 * "imgUrl" extra; without that extra, the current user's personImage is appended to
 * Constant.imageUrl. Loading goes through the application's image loader with fixed display
 * options.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.UserInfo;
import com.eldara.crm.widget.ShowBigView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 查看大图
 */
public class ImgActivity extends BaseActivity {

	private UserInfo userinfo;

	private ShowBigView bigView;

	private String imgUrl;
	private DisplayImageOptions options;
	 private ImageLoadingListener animateFirstListener;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.show_big_img);
		imgUrl = getIntent().getStringExtra("imgUrl");

		findViews();
		setValues();
		setListeners();
	}

	/** find views */
	private void findViews() {
		
		bigView = (ShowBigView) findViewById(R.id.id_big_img);
	}

	/** set values */
	private void setValues() {
		userinfo = HXPreferenceUtils.getInstance().getUserInfo();
		bigView.enable();
		// Reuses the display listener class from IndividualPageFragment.
		animateFirstListener = new IndividualPageFragment.AnimateFirstDisplayListener();
		
		// The default head drawable covers loading, an empty URI and failure, and every image is
		// drawn with rounded corners of radius 20.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_default_head) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_default_head) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_default_head) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(20)).build(); // 设置成圆角图片
		
		// Only null takes the fallback; an empty imgUrl still goes to the loader, which then shows
		// the empty-URI image.
		if(imgUrl !=null){
			crmApp.getImageLoader().displayImage(imgUrl, bigView,options, animateFirstListener);
		}else{
			crmApp.getImageLoader().displayImage(Constant.imageUrl+ userinfo.getPersonImage(), bigView,options, animateFirstListener);
		}
	}

	/** set listeners */
	private void setListeners() {
		bigView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImgActivity.this.finish();
			}
		});
	}

}
