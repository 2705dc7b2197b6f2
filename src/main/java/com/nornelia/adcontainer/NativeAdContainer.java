/*
 * Shows a native ad in views supplied by the caller, taking the ad markup from a Room cache keyed
 * by the container id. loadAd reads the cached entry on the io scheduler and parses it on the main
 * thread into a NativeAdModel. It binds the text fields and the image with one shared click
 * listener, fires the impression trackers, and deletes the entry so each cached ad is shown once.
 * When nothing is cached, it starts an InterstitialLoadTask with this container as its context.
 * notifyBannerLoadingSuccess stores new markup in the cache before reporting success. The Builder
 * writes the container id and the views straight into the outer instance, so the views must be set
 * before loadAd runs.
 */
package com.nornelia.adcontainer;

import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelia.adcontainer.context.AdContainerContext;
import com.nornelia.adcontainer.context.PlacementType;
import com.nornelia.adcontainer.listener.BannerOnLoadListener;
import com.nornelia.adcontainer.listener.NativeOnLoadListener;
import com.nornelia.adcontainer.model.nativee.ImgAsset;
import com.nornelia.adcontainer.model.nativee.NativeAdResponse;
import com.nornelia.cache.AdCacheDao;
import com.nornelia.cache.AdmEntity;
import com.nornelia.cache.CacheDB;
import com.nornelia.device.info.DeviceInfo;
import com.nornelia.info.provided.TargetingData;
import com.nornelia.info.provided.TargetingItem;
import com.nornelia.request.AdRequestConfig;
import com.nornelia.utils.network.ConnectionException;
import com.nornelia.utils.network.HttpRequestUtil;
import com.nornelia.utils.network.RequestException;
import com.nornelia.utils.network.ResponseException;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NativeAdContainer implements AdContainer<NativeOnLoadListener>, AdContainerContext {

	Context context;
	AdCacheDao cacheDao;
	private TargetingData targetingData;
	/**
	 * Stays empty until the Builder sets it, and serves as the cache key for both reads and
	 * inserts.
	 */
	private String containerId = "";
	private TextView titleView;
	private TextView descriptionView;
	private TextView sponsoredTextView;
	private TextView ratingView;
	private TextView likesCountView;
	private TextView downloadsCountView;
	private TextView priceView;
	private TextView salesPriceView;
	private TextView phoneView;
	private TextView addressView;
	private TextView urlTextView;
	private ImageView imageView;
	private Button ctaView;

	/**
	 * A no-op listener, so that loadListener can be called without null checks even if loadAd was
	 * given null.
	 */
	private static final BannerOnLoadListener DUMMY_LISTENER = new BannerOnLoadListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(Exception e) {
		}
	};
	private BannerOnLoadListener loadListener = DUMMY_LISTENER;
	/**
	 * Holds the image urls that Picasso failed on, for as long as this instance lives, so a url
	 * that failed once is skipped by every later load of this container.
	 */
	private List<String> failedImageUrls;

	/**
	 * Static, so every container shares one database.
	 */
	private static CacheDB cacheDB;

	private NativeAdContainer(Context context) {
		this.context = context;
		targetingData = new TargetingData();
		cacheDao = getCacheDB(context).getCacheDao();
		failedImageUrls = new ArrayList<>();
	}

	/**
	 * Synchronized so that concurrent first calls build only one database. It uses the application
	 * context so the shared instance does not keep an activity alive.
	 */
	private static synchronized CacheDB getCacheDB(Context context) {
		if (cacheDB == null) {
			cacheDB = Room.databaseBuilder(context.getApplicationContext(), CacheDB.class, "cache.db")
					.build();
		}
		return cacheDB;
	}

	/**
	 * NativeAdContainer.Builder(applicationContext, "containerId")
	 */
	public static Builder Builder(Context context, String containerId) {
		// Creates the container first and returns an inner Builder bound to it. All Builder
		// setters mutate that same instance.
		return new NativeAdContainer(context).new Builder(containerId);
	}

	@Override
	public String adContainerId() {
		return containerId;
	}

	public PlacementType getPlacementType() {
		return PlacementType.NATIVE;
	}

	@Override
	public Context getAdContext() {
		return context;
	}

	@Override
	public NativeAdContainer addTargetingData(TargetingItem targetingItem) {
		targetingData.add(targetingItem);
		return this;
	}

	@Override
	public void loadAd(final NativeOnLoadListener listener) {
		// A null listener keeps whatever listener was set before, which starts as the no-op one.
		if (listener != null) {
			loadListener = listener;
		}

		// Runs the query on io and delivers results on the main thread, because the success path
		// touches views. An empty table arrives as an error, not an item.
		cacheDao.getByContainerId(containerId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<AdmEntity>() {
					@Override
					public void accept(final AdmEntity admEntity) throws Exception {
						// Show the ad taken from the cache
						String adm = admEntity.adm;
						final NativeAdModel nativeAdModel;
						try {
							// If the markup does not parse, the bad entry is deleted in the
							// background so the next load does not hit it again, and the listener
							// gets the parse exception.
							nativeAdModel = NativeAdModel.from(
									new GsonBuilder().create().fromJson(adm, NativeAdResponse.class));
						} catch (Exception e) {
							new CompletableFromAction(new Action() {
								@Override
								public void run() throws Exception {
									cacheDao.delete(admEntity);
								}
							})
									.subscribeOn(Schedulers.io())
									.subscribe();
							loadListener.onFailure(e);
							return;
						}
						View.OnClickListener onAdClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String link = nativeAdModel.clickUrl;
								if (!link.startsWith("http://") && !link.startsWith("https://")) {
									link = "http://" + link;
								}
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(link));
								// Checks that some activity can handle the link before starting
								// it. If none can, a toast is shown instead of starting the
								// intent.
								if (context.getPackageManager().queryIntentActivities( browserIntent,  0).size() > 0) {
									context.startActivity(browserIntent);
								} else {
									Toast.makeText(context, "Can't find any sources to show " + link + ". Please try it manually",
											Toast.LENGTH_LONG).show();
								}

								// Notify click trackers
								new CompletableFromAction(new Action() {
									@Override
									public void run() throws Exception {
										// Each click tracker gets its own request with a 2000
										// timeout on a new thread. A failing url is printed and
										// skipped, so the remaining trackers are still called.
										for (String url : nativeAdModel.clickTrackers) {
											try {
												HttpRequestUtil.performHttpRequest(url, 2000);
											} catch (RequestException | ConnectionException | ResponseException ignored) {
												ignored.printStackTrace();
											}
										}
									}
								})
										.subscribeOn(Schedulers.newThread())
										.subscribe();
							}
						};
						// Update UI
						bindText(titleView, nativeAdModel.getTitle(), onAdClickListener);

						// Falls back to "desc2" when "desc" is missing or empty. If both are null,
						// an empty string is bound, so the description view is cleared rather than
						// keeping the previous ad's text.
						String desc = nativeAdModel.data.get("desc");
						if (desc == null || desc.isEmpty()) {
							desc = nativeAdModel.data.get("desc2");
						}
						bindText(descriptionView,
								desc == null ? "" : desc,
								onAdClickListener);

						// bindText skips null values, so a view whose field is missing keeps its
						// earlier text and listener; an empty value clears the view.
						bindText(sponsoredTextView, nativeAdModel.data.get("sponsored"), onAdClickListener);
						bindText(ratingView, nativeAdModel.data.get("rating"), onAdClickListener);
						bindText(likesCountView, nativeAdModel.data.get("likes"), onAdClickListener);
						bindText(downloadsCountView, nativeAdModel.data.get("downloads"), onAdClickListener);
						bindText(priceView, nativeAdModel.data.get("price"), onAdClickListener);
						bindText(salesPriceView, nativeAdModel.data.get("salesprice"), onAdClickListener);
						bindText(phoneView, nativeAdModel.data.get("phone"), onAdClickListener);
						bindText(addressView, nativeAdModel.data.get("address"), onAdClickListener);
						bindText(urlTextView, nativeAdModel.data.get("displayurl"), onAdClickListener);
						loadImage(imageView, nativeAdModel, onAdClickListener);
						bindText(ctaView, nativeAdModel.data.get("ctatext"), onAdClickListener);

						// Notify impression trackers
						new CompletableFromAction(new Action() {
							@Override
							public void run() throws Exception {
								// Impression trackers fire as soon as the views are bound, with
								// the same 2000 timeout and skip-on-failure handling as the click
								// trackers.
								for (String url : nativeAdModel.impressionTrackers) {
									try {
										HttpRequestUtil.performHttpRequest(url, 2000);
									} catch (RequestException | ConnectionException | ResponseException ignored) {
										ignored.printStackTrace();
									}
								}
							}
						})
								.subscribeOn(Schedulers.newThread())
								.subscribe();

						// The cached ad is shown only once
						new CompletableFromAction(new Action() {
							@Override
							public void run() throws Exception {
								// The delete runs only after the ad has been bound, so a failure
								// while binding leaves the entry in the cache.
								cacheDao.delete(admEntity);
							}
						})
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action() {
									@Override
									public void run() throws Exception {
										// do nothing
									}
								});
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// An empty cache starts a fresh load with the current device info and the
						// targeting data added so far. Every other error goes to the listener.
						if (throwable instanceof EmptyResultSetException) {
							// No cached ad for this container
							new InterstitialLoadTask(NativeAdContainer.this, new AdRequestConfig(
									DeviceInfo.collect()), targetingData).execute();
						} else {
							loadListener.onFailure((Exception) throwable);
						}
					}
				});
	}

	@Override
	public void destroy() {

	}

	public void notifyAdClosed() {
	}

	@Override
	public void notifyBannerLoadingFailed(Exception e) {
		// Loading failures skip the cache and go straight to the current listener.
		loadListener.onFailure(e);
	}

	@Override
	public void notifyBannerLoadingSuccess(String adm) {
		// The new entry is keyed by the current containerId. onSuccess runs on the main thread
		// only after the insert finishes, so the entry is stored before the listener hears of
		// success.
		final AdmEntity admEntity = new AdmEntity(containerId, adm);
		new CompletableFromAction(new Action() {
			@Override
			public void run() throws Exception {
				cacheDao.insert(admEntity);
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action() {
					@Override
					public void run() throws Exception {
						// Notify listener
						loadListener.onSuccess();
					}
				});
	}

	/**
	 * Picks the first asset url that is non-empty and not yet failed, and loads it. On error, that
	 * url is recorded and the method runs again. For assets [a, "", b], if a fails, failedUrls
	 * becomes [a] and the next pass skips "" and a to load b.
	 */
	private void loadImage(final ImageView imageView, final NativeAdModel nativeAdModel,
						   final View.OnClickListener onAdClickListener) {
		if (imageView == null) {
			return;
		}
		// The listener is set before loading, so the view is clickable even while the image is
		// missing or still loading.
		imageView.setOnClickListener(onAdClickListener);

		final List<String> failedUrls = failedImageUrls;
		String imgUrl = null; // none left: Picasso clears the view
		for (final ImgAsset asset : nativeAdModel.imgAssets) {
			if (!asset.getImgUrl().isEmpty() &&
					!failedUrls.contains(asset.getImgUrl())) {
				imgUrl = asset.getImgUrl();
				break;
			}
		}

		final String url = imgUrl;

		Picasso.with(context).load(url).into(imageView, new Callback() {
			@Override
			public void onSuccess() {
				// do nothing
			}

			@Override
			public void onError() {
				// Skip the failed url and try the next image
				failedUrls.add(url);
				loadImage(imageView, nativeAdModel, onAdClickListener);
			}
		});
	}

	/**
	 * Button extends TextView, so the call-to-action button is bound through this method as well.
	 */
	private static void bindText(TextView textView, String value, View.OnClickListener onClickListener) {
		// A null view means the caller never set it; a null value is skipped, an empty one binds.
		if (textView != null && value != null) {
			textView.setText(value);
			textView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * The Builder holds no state of its own. Each setter writes into the outer container, and
	 * build returns that same container, so later setter calls still change it.
	 */
	public class Builder {

		private Builder(String containerId) {
			NativeAdContainer.this.containerId = containerId;
		}

		public NativeAdContainer build() {
			return NativeAdContainer.this;
		}

		public Builder setTitleView(TextView title) {
			titleView = title;
			return this;
		}

		public Builder setDescriptionView(TextView description) {
			descriptionView = description;
			return this;
		}

		public Builder setSponsoredTextView(TextView sponsored) {
			sponsoredTextView = sponsored;
			return this;
		}

		public Builder setRatingView(TextView rating) {
			NativeAdContainer.this.ratingView = rating;
			return this;
		}

		public Builder setLikesCountView(TextView likes) {
			likesCountView = likes;
			return this;
		}

		public Builder setDownloadsCountView(TextView downloads) {
			downloadsCountView = downloads;
			return this;
		}

		public Builder setPriceView(TextView price) {
			priceView = price;
			return this;
		}

		public Builder setSalesPriceView(TextView salesPrice) {
			salesPriceView = salesPrice;
			return this;
		}

		public Builder setPhoneView(TextView phone) {
			phoneView = phone;
			return this;
		}

		public Builder setAddressView(TextView address) {
			addressView = address;
			return this;
		}

		public Builder setUrlTextView(TextView displayUrl) {
			urlTextView = displayUrl;
			return this;
		}

		public Builder setCtaView(Button cta) {
			ctaView = cta;
			return this;
		}

		public Builder setImageView(ImageView imgUrl) {
			imageView = imgUrl;
			return this;
		}
	}
}
