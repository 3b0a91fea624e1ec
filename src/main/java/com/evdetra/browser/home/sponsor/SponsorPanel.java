/*
 * Fills the sponsor area of the home screen with a swipeable carousel of sponsored apps that are
 * not yet installed, or hides the area. The constructor does all the work at once, so the home
 * activity's views must already exist when it is built. setup filters the sponsor list, and the
 * carousel builds each page on demand from that filtered list. A page's install button and its
 * body both open the app's page through BrowserUtils.
 */
package com.evdetra.browser.home.sponsor;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.R;
import com.evdetra.browser.home.HomeActivity;
import com.evdetra.browser.model.AppInfo;
import com.evdetra.browser.model.SponsorModel;
import com.evdetra.browser.promo.RatePrompt;
import com.evdetra.browser.util.BrowserUtils;
import com.evdetra.browser.util.DensityUtils;
import com.evdetra.browser.util.ObjectUtils;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;

public class SponsorPanel {
	HomeActivity homeActivity;
	LinearLayout sponsorLayout;
	private CarouselView carousel;
	TextView sponsorTitle;

	public SponsorPanel(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
		setup();
	}

	private void setup() {
		sponsorLayout = (LinearLayout) homeActivity.findViewById(R.id.sponsorLayout);
		sponsorTitle = (TextView) homeActivity.findViewById(R.id.textSponsorTitle);

		// The area is hidden in two cases: sponsors are switched off, or no listed sponsor is left
		// uninstalled.
		if (SponsorModel.shouldShow()) {
			ArrayList<AppInfo> uninstalledSponsors = getUninstalledSponsors();

			if (!ObjectUtils.isEmpty(uninstalledSponsors)) {
				sponsorTitle.setText(SponsorModel.getInstance().name);
				showCarousel(uninstalledSponsors);
			} else {
				sponsorLayout.setVisibility(View.GONE);
			}

		} else {
			sponsorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Any exception here is printed and ignored; the panel is left in whatever state it had
	 * reached.
	 */
	private void showCarousel(final ArrayList<AppInfo> items) {
		try {
			carousel = (CarouselView) homeActivity.findViewById(R.id.carouselSponsorView);
			carousel.setIndicatorMarginVertical(DensityUtils.dpToPx(20));
			carousel.setIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER);
			carousel.setIndicatorMarginHorizontal(DensityUtils.dpToPx(16));
			carousel.setViewListener(new ViewListener() {
				@Override
				public View setViewForPosition(int position) {
					// find views
					AppInfo appInfo = items.get(position);
					View customView = LayoutInflater.from(homeActivity).inflate(R.layout.main_browser_sponsor_item, null);

					ImageView imageView = (ImageView) customView.findViewById(R.id.imageView);

					TextView textName = (TextView) customView.findViewById(R.id.textName);
					TextView textDescription = (TextView) customView.findViewById(R.id.textDescription);

					TextView buttonInstall = (TextView) customView.findViewById(R.id.buttonInstall);

					textName.setText(appInfo.name);
					textDescription.setText(appInfo.description);

					final String packageName = appInfo.packageName;

					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BrowserUtils.openAppPage(homeActivity, packageName);
						}
					};

					// check install
					if (RatePrompt.isPackageEnabled(packageName, homeActivity.getPackageManager())) {
						buttonInstall.setVisibility(View.GONE);
					} else {
						buttonInstall.setVisibility(View.VISIBLE);
						buttonInstall.setOnClickListener(onClickListener);
						customView.setOnClickListener(onClickListener);
					}

					// update data
					BrowserApp.getImageLoader().loadImage(imageView, appInfo.image);

					// return view
					return customView;
				}

			});

			// Setting the count to the list size keeps items.get(position) in range.
			carousel.setPageCount(items.size());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only sponsors whose package is not enabled on the device; with no sponsors the result
	 * is an empty list.
	 */
	private ArrayList<AppInfo> getUninstalledSponsors() {
		ArrayList<AppInfo> result = new ArrayList<>();
		ArrayList<AppInfo> sponsors = SponsorModel.getInstance().apps;
		if (!ObjectUtils.isEmpty(sponsors)) {
			for (AppInfo appInfo : sponsors) {
				if (!RatePrompt.isPackageEnabled(appInfo.packageName, homeActivity.getPackageManager())) {
					result.add(appInfo);
				}
			}
		}
		return result;
	}

}
