/*
 * Loads one native feed ad from the Xiaomi mediation SDK for an ad slot and shows it as a banner
 * at the bottom, laid over the activity content. The constructor starts an asynchronous load, and
 * its listener stores the first returned ad. loadNativeAd later resizes the shared container,
 * loads again, and then either renders the stored ad on the UI thread or asks the owning XiaomiAd
 * to try the next slot index. Rendering inflates a layout once, loads icon and image through
 * Picasso, and registers click views with the SDK; the SDK callbacks flip _adstate and
 * XiaomiAd.isShowBanner and send events. The root and banner containers are static, so all
 * instances share them.
 */
package com.velsavex.ad.xm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;
import com.velsavex.common.DensityUtil;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;

import java.util.ArrayList;
import java.util.List;

public class NewNativeBannerAd {


    /**
     * Latest ad delivered by onFeedAdLoaded. It stays null until a load succeeds, and showBanner
     * uses it without a check, so callers test it first, as both loadNativeAd overloads do.
     */
    private MMFeedAd _feead = null;
    /**
     * Banner height and width in dp, converted with DensityUtil.dip2px at layout time; the width
     * keeps 180 until loadNativeAd supplies another.
     */
    private int cHeightValue = 180;
    private int cwidthValue = 180;
    /**
     * Slot position used by XiaomiAd; every fallback in this class asks for indexcount + 1.
     */
    private int indexcount = 0;
    /**
     * Set true only in onAdShown and false again on a click or render error; showNativeAd uses it
     * to choose between unhiding and hiding.
     */
    private boolean _adstate = false;
    private XiaomiAd _xiaomi;
    private Activity mActivity;
    /**
     * Static, so every instance shares one overlay root and one banner holder; an instance that
     * has not built its own view replaces both.
     */
    private static RelativeLayout rootContainer = null;
    private static RelativeLayout bannerContainer = null;
    /**
     * Banner layout for this instance, inflated lazily in initNativeBannerView.
     */
    private RelativeLayout nativeIconAdView;
    private ImageView clIBannerView;
    String _adId;

    /**
     * Stores the slot settings and starts an asynchronous load at once; nothing is drawn until a
     * loadNativeAd overload reaches showBanner.
     */
    public NewNativeBannerAd(XiaomiAd xiaomi, Activity activity, String adId, int cHeight, int index) {
        this.mActivity = activity;
        this.indexcount = index;
        cHeightValue = cHeight;
        _xiaomi = xiaomi;
        _adId = adId;


        loadBanner();

    }

    /**
     * 加载banner广告
     */
    private void loadBanner() {
        // A new MMAdFeed is created and given onCreate before each load; the constructor and
        // loadNativeAd both come through here.
        MMAdFeed adFeed = new MMAdFeed(mActivity.getApplication(), _adId);
        adFeed.onCreate();
        MMAdConfig mmAdConfig = new MMAdConfig();

        // Asks for a single creative at 240 by 240; only the first element of the result is kept.
        mmAdConfig.imageWidth = 240;
        mmAdConfig.imageHeight = 240;
        mmAdConfig.adCount = 1;
        //广告事件监听
        MMAdFeed.FeedAdListener feedAdListener = new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> ads) {
                // 广告加载成功回调
                if (ads != null && ads.size() != 0) {
                    // Only stores the ad; rendering waits for a later loadNativeAd call.
                    _feead = ads.get(0);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "渲染原生Banner广告" + _feead.getTitle());
                } else {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "渲染原生Banner广告无数据");
                    // A null or empty list is treated like a failure: the banner is marked as not
                    // showing and a no-data event is sent.
                    _xiaomi.isShowBanner = false;
                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_no_data, AdEventConfig.native_banner_no_data);
                }

            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                // 广告加载失败回调
                LogUtil.debug(JNIHelper.getSdkConfig().adName, indexcount + "渲染原生Banner广告报错：code" + mmAdError.errorCode + "msg=" + mmAdError.errorMessage);
                _xiaomi.isShowBanner = false;
                // The error event text joins the slot id, the SDK error code and the message.
                _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_error, AdEventConfig.native_banner_show_error + "adId=" + _adId + "code" + mmAdError.errorCode + "msg=" + mmAdError.errorMessage);
            }
        };
        // load returns at once; results arrive later through the listener above.
        adFeed.load(mmAdConfig, feedAdListener);
    }

    /**
     * banner原生广告渲染
     */
    private void showBanner() {
        // All view work runs on the UI thread inside one try, so any failure reaches the catch
        // below, which moves to the next slot.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(120);
                    // Builds the overlay only when needed; later renders reuse nativeIconAdView
                    // and the shared containers.
                    initNativeBannerView(cHeightValue);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "initNewNativeBannerView:  " + nativeIconAdView.findViewById(R.id.native_banner_close1));
                    if (nativeIconAdView != null) {
                        // The close button runs adCloseListener, which records the close time and
                        // hides the banner.
                        nativeIconAdView.findViewById(R.id.native_banner_close1).setOnClickListener(adCloseListener);
                        nativeIconAdView.setVisibility(View.VISIBLE);
                    }
                    String iconLink = "";
                    String imageUrl;
                    MMAdImage mmAdImage = _feead.getIcon();
                    if (mmAdImage != null) {
                        iconLink = _feead.getIcon().getUrl();
                        if (iconLink != null && !iconLink.equals("") && iconLink.indexOf("http") > -1) {
                            Picasso.with(mActivity)
                                    .load(iconLink)
                                    .transform(new CircleTransform(0))
                                    .into((ImageView) nativeIconAdView.findViewById(R.id.native_banner_icon1));
                        }
                    } else if (_feead.getImageList() != null && _feead.getImageList().size() > 0) {
                        // 没有图标时用第一张图片作为图标
                        iconLink = _feead.getImageList().get(0).getUrl();
                        if (iconLink != null && !iconLink.equals("") && iconLink.indexOf("http") > -1) {
                            Picasso.with(mActivity)
                                    .load(iconLink)
                                    .transform(new CircleTransform(0))
                                    .into((ImageView) nativeIconAdView.findViewById(R.id.native_banner_icon1));
                        }
                    } else {
                        // This last attempt has its own try, so a failure here is printed without
                        // reaching the outer catch and starting a fallback.
                        try {
                            Picasso.with(mActivity)
                                    .load(iconLink)
                                    .transform(new CircleTransform(0))
                                    .into((ImageView) nativeIconAdView.findViewById(R.id.native_banner_icon1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The first list image, if any, also fills banner_image and is checked with
                    // the same "http" test.
                    imageUrl = _feead.getImageList() != null && _feead.getImageList().size() > 0 ? _feead.getImageList().get(0).getUrl() : null;
                    if (imageUrl != null && !imageUrl.equals("") && imageUrl.indexOf("http") > -1) {
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生Banner广告显示单图");
                        Picasso.with(mActivity)
                                .load(imageUrl)
                                .transform(new CircleTransform(0))
                                .into((ImageView)nativeIconAdView.findViewById(R.id.banner_image));
                        // When the image is shown, the text strip is made invisible but keeps its
                        // space, and it is still registered as a click view below.
                        rootContainer.findViewById(R.id.native_banner_layout).setVisibility(View.INVISIBLE);
                    }
                    // The strip, the icon and the download button all take clicks; only the button
                    // is also passed as a creative view.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(rootContainer.findViewById(R.id.native_banner_layout)); // 推荐将通栏区域添加为可点击View
                    clickViews.add(rootContainer.findViewById(R.id.native_banner_icon1));  // 可点击Icon
                    clickViews.add(rootContainer.findViewById(R.id.native_banner_but1));   // 可点击的下载按钮
                    //以下是注册推荐广告的调用
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "添加imageview按钮点击");
                    List<View> creativeViews = new ArrayList<>();
                    creativeViews.add(rootContainer.findViewById(R.id.native_banner_but1));
                    // Zero-size layout params handed to registerView below.
                    FrameLayout.LayoutParams feedLayoutParams = new FrameLayout.LayoutParams(0, 0);

                    // 点击事件监听
                    MMFeedAd.FeedAdInteractionListener interactionListener =
                            new MMFeedAd.FeedAdInteractionListener() {
                                @Override
                                public void onAdShown(MMFeedAd staticFeedAd) {
                                    // 广告展示回调
                                    _xiaomi.isShowBanner = true;
                                    _adstate = true;
                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.banner_show_all, AdEventConfig.banner_show_all);
                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_success, AdEventConfig.native_banner_show_success);

                                }

                                @Override
                                public void onAdClicked(MMFeedAd staticFeedAd) {
                                    // A click hides the banner at once and clears both flags, so
                                    // showNativeAd hides rather than shows it until another
                                    // onAdShown.
                                    _xiaomi.isShowBanner = false;
                                    _adstate = false;
                                    hideNativeAd();
                                    // 广告点击回调
                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_click_success, AdEventConfig.native_banner_click_success);
                                }

                                @Override
                                public void onAdError(MMFeedAd staticFeedAd, MMAdError error) {
                                    // 广告展示失败或渲染失败回调
                                    _xiaomi.showNewNativeBannerAd(cHeightValue, cwidthValue, indexcount + 1);
                                    _xiaomi.isShowBanner = false;
                                    _adstate = false;
                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_error, AdEventConfig.native_banner_show_error + "adId=" + _adId + "code+" + error.errorCode + "msg=" + error.errorMessage);
                                }
                            };
                    // Registers nativeIconAdView as the ad root, native_ad_container1 as the
                    // container, plus the click and creative lists and the listener; title and
                    // description are filled only after this call returns.
                    _feead.registerView(
                            mActivity,
                            nativeIconAdView,
                            nativeIconAdView.findViewById(R.id.native_ad_container1),
                            clickViews,
                            creativeViews,
                            feedLayoutParams,
                            interactionListener,
                            null
                    );
                    // A null description or title becomes an empty string, so old text from an
                    // earlier ad does not stay visible.
                    TextView userDescription = rootContainer.findViewById(R.id.native_banner_desc1);
                    userDescription.setText(
                            _feead.getDescription() == null ? "" : _feead.getDescription());

                    TextView title = rootContainer.findViewById(R.id.native_banner_title1);
                    title.setText(_feead.getTitle() == null ? "" : _feead.getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while rendering, including a null _feead, moves to slot
                    // indexcount + 1 with the current size.
                    _xiaomi.showNewNativeBannerAd(cHeightValue, cwidthValue, indexcount + 1);
                    _xiaomi.isShowBanner = false;
                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_error, AdEventConfig.native_banner_show_error + "内部代码抛出异常：" + e.getMessage());
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生Banner广告加载异常:  error=null");
                }
            }
        });
    }

    /**
     * 初始化广告相关的View
     */
    private void initNativeBannerView(int height) {
        // Rebuilds when the static root was never made or this instance has no inflated view yet,
        // so each new instance stacks another root over the content.
        if (NewNativeBannerAd.rootContainer == null || nativeIconAdView == null) {
            NewNativeBannerAd.rootContainer = new RelativeLayout(mActivity);
            NewNativeBannerAd.bannerContainer = new RelativeLayout(mActivity);

            RelativeLayout.LayoutParams bannerConteParmas = null;
            RelativeLayout.LayoutParams rootlayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // addContentView adds the full-screen root on top of the existing content rather than
            // replacing it.
            mActivity.addContentView(NewNativeBannerAd.rootContainer, rootlayoutParams);


            // Landscape uses a fixed width of 600 pixels, centred at the bottom, with the height
            // taken from the argument.
            if (JNIHelper.getSdkConfig().screenOrientation.equals("landscape")) {
                bannerConteParmas = new RelativeLayout.LayoutParams(600,
                        DensityUtil.dip2px(mActivity, height));
                bannerConteParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bannerConteParmas.addRule(RelativeLayout.CENTER_HORIZONTAL);

            } else {
                bannerConteParmas = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        DensityUtil.dip2px(mActivity, height));
                // Portrait takes both height and width from the stored dp fields, so the height
                // argument is replaced; the only rule is bottom alignment, with no horizontal one.
                bannerConteParmas.height = DensityUtil.dip2px(mActivity, cHeightValue);
                bannerConteParmas.width = DensityUtil.dip2px(mActivity, cwidthValue);
                bannerConteParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            }
            NewNativeBannerAd.bannerContainer.setLayoutParams(bannerConteParmas);
            // Inflated without a parent and given the root's MATCH_PARENT params, so it fills
            // bannerContainer.
            nativeIconAdView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_new_banner_layout, null);
            nativeIconAdView.setLayoutParams(rootlayoutParams);
            NewNativeBannerAd.bannerContainer.addView(nativeIconAdView);
            // The hierarchy ends as rootContainer, then bannerContainer, then nativeIconAdView.
            NewNativeBannerAd.rootContainer.addView(NewNativeBannerAd.bannerContainer);
        }

    }


    /**
     * 重新加载当前原生广告
     */
    public void loadNativeAd(int cHeightValue, int cwidthValue) {
        // Stores the new size, then resizes the existing shared container before loading;
        // landscape also changes the width, portrait only the height.
        this.cHeightValue = cHeightValue;
        this.cwidthValue = cwidthValue;
        LogUtil.debug(JNIHelper.getSdkConfig().adName, "对象二二二：" + NewNativeBannerAd.bannerContainer + ";_adstate=" + _adstate + ";高度=" + cHeightValue);

        if (NewNativeBannerAd.bannerContainer != null) {
            RelativeLayout.LayoutParams bannerConteParmas = (RelativeLayout.LayoutParams) NewNativeBannerAd.bannerContainer.getLayoutParams();
            bannerConteParmas.height = DensityUtil.dip2px(mActivity, cHeightValue);
            if (JNIHelper.getSdkConfig().screenOrientation.equals("landscape")) {
                bannerConteParmas.width = DensityUtil.dip2px(mActivity, cwidthValue);
            }
            NewNativeBannerAd.bannerContainer.setLayoutParams(bannerConteParmas);
        }
        if (clIBannerView != null) {
            clIBannerView.setVisibility(View.VISIBLE);
        }
        // Starts a fresh load. The check below sees whatever _feead holds now, which comes from an
        // earlier load, because this one completes asynchronously.
        loadBanner();
        if (_feead != null) {
            showBanner();
        } else {
            loadBanner();
            // With no ad stored yet, another load starts and XiaomiAd is asked for the next slot.
            _xiaomi.showNewNativeBannerAd(cHeightValue, cwidthValue, indexcount + 1);
        }
    }

    /**
     * Renders only if an ad is stored and the view is already built; the params argument is not
     * read.
     */
    public void loadNativeAd(RelativeLayout.LayoutParams relativeParams) {
        if (_feead != null && nativeIconAdView != null) {
            showBanner();
        }
    }

    /**
     * 隐藏原生广告
     */
    public void hideNativeAd() {
        // Only hides the view; it stays attached and sized, so showNativeAd can make it visible
        // again.
        try {

            if (nativeIconAdView != null)
                nativeIconAdView.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on every path. When _adstate is true, it unhides the view, takes the view's
     * parent as the shared bannerContainer and resizes it as loadNativeAd does; otherwise it hides
     * the view.
     */
    public boolean showNativeAd(int cHeight, int cwidth) {
        try {
            if (_adstate) {
                if (nativeIconAdView != null) {
                    nativeIconAdView.setVisibility(View.VISIBLE);
                    bannerContainer = ((RelativeLayout) nativeIconAdView.getParent());
                }
                if (bannerContainer != null) {
                    bannerContainer = ((RelativeLayout) nativeIconAdView.getParent());
                    RelativeLayout.LayoutParams bannerParmas = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
                    bannerParmas.height = DensityUtil.dip2px(mActivity, cHeight);
                    if (JNIHelper.getSdkConfig().screenOrientation.equals("landscape")) {

                        bannerParmas.width = DensityUtil.dip2px(mActivity, cwidth);
                    }
                    bannerContainer.setLayoutParams(bannerParmas);
                }
                return false;
            } else {
                hideNativeAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private static void logOut(String string) {

    }

    /**
     * Close handler: records the close time in XiaomiAd._closeBannerTime, clears isShowBanner,
     * reports the close, then hides the banner.
     */
    View.OnClickListener adCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _xiaomi._closeBannerTime = System.currentTimeMillis();
            _xiaomi.isShowBanner = false;
            _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_close, AdEventConfig.native_banner_close);
            hideNativeAd();
        }
    };


    ImageView downLoadBtn = null;

    //检查是否已经有下载按钮
    private void initCloseView() {
        // Builds the button only once: 150 by 60 dp, centred at the bottom, with a bottom margin
        // of cHeightValue dp so it sits above a banner of that height. It is not attached to any
        // parent here.
        if (downLoadBtn == null) {
            downLoadBtn = new ImageView(mActivity);
            downLoadBtn.setImageResource(R.drawable.native_btn_down);
            RelativeLayout.LayoutParams buts = new RelativeLayout.LayoutParams(
                    dip2px(mActivity, 150f), dip2px(mActivity, 60f));
            buts.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buts.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buts.bottomMargin = DensityUtil.dip2px(mActivity, cHeightValue);
            downLoadBtn.setLayoutParams(buts);
            downLoadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "imagesBtn click");
                }
            });
        }
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 15 dp at density 1.5 gives 22.5
     * + 0.5 = 23.0, so 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Picasso transformation that paints the source through a BitmapShader into a rounded
     * rectangle of the given corner radius. With radius 0, as every call here uses, the result is
     * the whole image as a plain rectangle.
     */
    public class CircleTransform implements Transformation {

        private int radius;

        public CircleTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();

            // The output has the same size and pixel config as the source.
            Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());

            Paint paint = new Paint();
            Canvas canvas = new Canvas(output);

            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                    BitmapShader.TileMode.CLAMP));
            RectF rectF = new RectF(new Rect(0, 0, width, height));

            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setFilterBitmap(true);
            // Redraws the source with SRC_IN, so only pixels inside the painted rounded rectangle
            // are kept.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);

            // Picasso's Transformation contract requires recycling the source when a different
            // bitmap is returned.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // The key includes the radius, so Picasso caches each radius separately.
            return "round : radius = " + radius;
        }
    }
}
