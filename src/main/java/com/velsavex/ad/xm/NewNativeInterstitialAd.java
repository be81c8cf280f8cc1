/*
 * Loads one native feed ad for a placement id, shows it as a full-screen overlay inflated from one
 * of several layouts, and reports each outcome through the owning XiaomiAd's listeners.
 * loadNativeAd starts the load; on success the ad is kept in _feead and showNativeAd builds the
 * overlay on the UI thread, loads its image, starts optional animations and registers the views
 * with the ad SDK for shown and click tracking. No data, a load or render error, or any exception
 * while rendering passes indexcount+1 back to the owner's showNewNativeInterstitialAd. The overlay
 * containers are static, so all instances share them; hideNativeAd detaches them and nulls
 * rootContainer so that the next show rebuilds them. The layout is picked by rotating the shared
 * static XiaomiAd.default_layout index.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;
import com.velsavex.common.LogUtil;
import com.velsavex.configs.AdEventConfig;
import com.velsavex.jni.JNIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewNativeInterstitialAd {
    private Context mContext;
    private boolean noShow = false;
    private String nativePosId = "";
    private int indexcount= 0;
    private String _adId = null;
    private XiaomiAd _xmAd = null;
    private Activity mActivity ;
    /**
     * Holds the ad from the last successful load; showNativeAd reads it, so it must be set before
     * a show.
     */
    MMFeedAd _feead = null;
    private ImageView clIView;
    /**
     * Shared by every instance; a null value tells initNativeBannerView to build a new overlay,
     * and hideNativeAd resets it to null.
     */
    private static RelativeLayout rootContainer;
    private static RelativeLayout bannerContainer;
    /**
     * The inflated ad layout; its cast to RelativeLayout requires every chosen layout to have a
     * RelativeLayout root.
     */
    private RelativeLayout nativeIconAdView;
    private ImageView app_iv;
    private int clIViewValue;

    /**
     * indexcount is this ad's position for the owner; each failure path passes indexcount+1 to the
     * owner's showNewNativeInterstitialAd.
     */
    public  NewNativeInterstitialAd(XiaomiAd xMAd,Activity activity,String adId,int pIndexCount){
        _xmAd = xMAd;
        mActivity = activity;
        indexcount = pIndexCount;
        _adId = adId;
    }

    /**
     * Picasso transformation that clips the image to a rounded rectangle of the given corner
     * radius; the callers pass 0, which keeps square corners.
     */
    public class CircleTransform implements  com.squareup.picasso.Transformation {
        private int radius;

        public CircleTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // The source is first drawn as a rounded rectangle through a bitmap shader, then drawn
            // again with SRC_IN, which keeps source pixels only where that shape was painted. The
            // output has the same size and config as the source. Picasso requires the source to be
            // recycled when a new bitmap is returned.
            final int width = source.getWidth();
            final int height = source.getHeight();
            Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());//创建一个圆角矩形图片
            Paint paint = new Paint();
            Canvas canvas = new Canvas(output);
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));//画铺满整个画布的矩形
            RectF rectF = new RectF(new Rect(0, 0, width, height)); //画圆角（弧形）的矩形
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setFilterBitmap(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            return "round : radius = " + radius;
        }
    }


    /**
     * Builds a feed loader on the application context, calls its onCreate before load, and asks
     * for a single ad with 240x240 images.
     */
    private void initAd(String _posId){
        MMAdFeed mmAdFeed = new MMAdFeed(mActivity.getApplication(),_posId);
        mmAdFeed.onCreate();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth =240;
        adConfig.imageHeight = 240 ;
        adConfig.adCount = 1;
        mmAdFeed.load(adConfig, new MMAdFeed.FeedAdListener() {
            @Override
            public void onFeedAdLoaded(List<MMFeedAd> mmFeedAd) {
                // A null or empty list is handled as a failure: the next index is tried and a
                // no-data event is sent.
                if(mmFeedAd == null || mmFeedAd.size() ==0){
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,"渲染原生插屏广告无数据");
                    _xmAd.showNewNativeInterstitialAd(indexcount+1);
                    _xmAd._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_no_data, AdEventConfig.native_intersititial_no_data);
                    return;
                }

                // Only the first ad is used, which matches adCount = 1.
                _feead = mmFeedAd.get(0);
                LogUtil.debug(JNIHelper.getSdkConfig().adName,"渲染原生插屏广告"+_feead.getTitle());

                // Called from the load callback; showNativeAd itself moves the rendering onto the
                // UI thread.
                showNativeAd();

            }

            @Override
            public void onFeedAdLoadError(MMAdError mmAdError) {
                _xmAd.showNewNativeInterstitialAd(indexcount+1);
                LogUtil.debug(JNIHelper.getSdkConfig().adName,"渲染原生插屏广告错误code"+mmAdError.errorCode+"msg="+mmAdError.errorMessage);

                _xmAd._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_show_error, AdEventConfig.native_intersititial_show_error+"adId="+_adId+"code"+mmAdError.errorCode+"msg="+mmAdError.errorMessage);


            }
        });
    }

    /**
     * Hides the overlay, then always sends the close event, because any exception from
     * hideNativeAd is caught. When the local config value is_Over_Ban is above 0, a banner is
     * shown after the close.
     */
    View.OnClickListener adCloseListener = new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideNativeAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _xmAd._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_close, AdEventConfig.native_intersititial_close);

            LogUtil.debug(JNIHelper.getSdkConfig().adName,"原生插屏广告关闭::"+JNIHelper.getLocalConfigInt("is_Over_Ban"));

            if(JNIHelper.getLocalConfigInt("is_Over_Ban") >0){
                _xmAd.showBanner("{'location':'1','isTimeRefresh':false}");
            }
        }
    };
    /**
     * Runs on the UI thread and pauses it for 120 ms before building the overlay. If anything
     * throws, the catch block falls back to the next index and sends an error event with the
     * exception message.
     */
    public  void showNativeAd(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(120);
                    initNativeBannerView();
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,"initNativeBannerView:  "+nativeIconAdView.findViewById(R.id.native_close));
                    if(nativeIconAdView != null){
                        nativeIconAdView.findViewById(R.id.native_close).setOnClickListener(adCloseListener);
                        nativeIconAdView.setVisibility(View.VISIBLE);
                    }
                    // With no images, the ad icon is loaded instead; either URL is used only when
                    // it is non-empty and contains "http" somewhere.
                    List<MMAdImage> imageList = _feead.getImageList();
                    if(imageList == null || _feead.getImageList().size() <= 0 ){
                        MMAdImage adIcon = _feead.getIcon();
                        if (adIcon != null) {
                            String iconImgUrl = adIcon.getUrl();
                            if (iconImgUrl != null && !iconImgUrl.equals("") && iconImgUrl.indexOf("http") > -1) {
                                Picasso.with(mActivity).load(iconImgUrl).transform(new CircleTransform(0)).into((ImageView) nativeIconAdView.findViewById(R.id.native_icon));
                            }
                        }
                    }else{
                        MMAdImage img = _feead.getImageList().get(0);
                        String url = img.getUrl();

                        if (url != null && !url.equals("") && url.indexOf("http") > -1) {
                            Picasso.with(mActivity).load(url).transform(new CircleTransform(0)).into((ImageView)nativeIconAdView.findViewById(R.id.native_icon));
                        }
                    }
                    // A missing show_inserAd_Animation key or a false value hides the hand. A true
                    // value sets the button text from the parity of nativeInterstitialConunt and
                    // pulses both the hand and the button. For example, a count of 0 gives the
                    // first label and 1 gives the second.
                    if (!JNIHelper.isLocalConfigKey("show_inserAd_Animation")) {
                        if (rootContainer.findViewById(R.id.hand) != null)
                            rootContainer.findViewById(R.id.hand).setVisibility(View.INVISIBLE);

                    } else if (!JNIHelper.getLocalConfigBool("show_inserAd_Animation")) {
                        if (rootContainer.findViewById(R.id.hand) != null)
                            rootContainer.findViewById(R.id.hand).setVisibility(View.INVISIBLE);
                    } else {
                        ((TextView) rootContainer.findViewById(R.id.native_but)).setText(XiaomiAd.nativeInterstitialConunt % 2 == 0 ? "去看看" : "去玩玩");
                        // Clearing first drops any animation still on the view before the infinite
                        // pulse is started again.
                        rootContainer.findViewById(R.id.hand).clearAnimation();
                        rootContainer.findViewById(R.id.hand).startAnimation(handScaleAnimation());

                        rootContainer.findViewById(R.id.native_but).clearAnimation();
                        rootContainer.findViewById(R.id.native_but).startAnimation(btnScaleAnimation());
                    }


                    // The icon, the button and the whole layout all count as click targets; only
                    // the button is passed as the creative view.
                    List clickViewList = new ArrayList<View>();

                    clickViewList.add(rootContainer.findViewById(R.id.native_icon));
                    clickViewList.add(rootContainer.findViewById(R.id.native_but));
                    clickViewList.add(rootContainer.findViewById(R.id.native_layout));

                    List creativeViewList = new ArrayList<View>();
                    creativeViewList.add(rootContainer.findViewById(R.id.native_but));

                   FrameLayout.LayoutParams feedLayoutParams = new  FrameLayout.LayoutParams(0,0);
                    // Registers the views with the SDK; the callbacks below report the shown,
                    // click and error events.
                    _feead.registerView(mActivity,nativeIconAdView,
                            nativeIconAdView.findViewById(R.id.native_layout_all),
                            clickViewList,creativeViewList,feedLayoutParams, new MMFeedAd.FeedAdInteractionListener() {
                        @Override
                        public void onAdShown(MMFeedAd mmFeedAd) {
                            // The shared counter set here drives both the button-text parity and
                            // the layout rotation in initNativeBannerView.
                            XiaomiAd.nativeInterstitialConunt++;
                            _xmAd._iAdListeners.sendEvent(AdEventConfig.key.intersititial_show_all, AdEventConfig.intersititial_show_all);
                            _xmAd._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_show_success, AdEventConfig.native_intersititial_show_success);

                        }

                        @Override
                        public void onAdClicked(MMFeedAd mmFeedAd) {
                            // A click also closes the overlay; errors during hiding are swallowed,
                            // so the click event is still sent.
                            _xmAd._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_click_success, AdEventConfig.native_intersititial_click_success);
                            try {
                                hideNativeAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                            // A render error after registration falls back to the next index, just
                            // like a load error.
                            _xmAd.showNewNativeInterstitialAd(indexcount+1);
                            _xmAd._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_show_error, AdEventConfig.native_intersititial_show_error+"code+"+mmAdError.errorCode+"msg="+mmAdError.errorMessage);

                        }
                    },null);

                    ((TextView)rootContainer.findViewById(R.id.appdesc)).setText(_feead.getDescription() == null ?"":_feead.getDescription());
                    ((TextView)rootContainer.findViewById(R.id.apptitle)).setText(_feead.getTitle() != null ? _feead.getTitle():"");

                }catch (Exception e){
                    e.printStackTrace();
                    _xmAd.showNewNativeInterstitialAd(indexcount+1);
                    _xmAd._iAdListeners.sendEvent(AdEventConfig.key.native_intersititial_show_error, AdEventConfig.native_intersititial_show_error+"内部代码抛出异常："+e.getMessage());
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,"原生插屏广告加载异常:  error=null");

                }

            }

        });

    }


    /**
     * Builds the overlay only when the shared root or this instance's view is null. A full-screen
     * root is added to the activity content, holding a banner container and then the inflated
     * layout. Portrait picks from six layouts; any other orientation picks from five.
     */
    private  void initNativeBannerView(){
        if (rootContainer == null || nativeIconAdView == null) {
            rootContainer = new RelativeLayout(mActivity);
            bannerContainer = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);// 居中

            rootContainer.setGravity(Gravity.CENTER);
            mActivity.addContentView(rootContainer,rootParams);

            int layoutId = R.layout.native_new_interstitial_layout;
            int[]  all_native_layouts;
            if(JNIHelper.getSdkConfig().screenOrientation.equals("portrait")){
                layoutId = R.layout.native_new_interstitial_layout;
                all_native_layouts =  new int []{R.layout.native_new_interstitial_layout,R.layout.native_new_interstitial_layout1,
                        R.layout.native_new_interstitial_layout2,R.layout.native_new_interstitial_layout3,R.layout.native_new_interstitial_layout4,R.layout.native_new_interstitial_layout5} ;
            }else{
                layoutId = R.layout.native_new_interstitial_layout_landscape;
                all_native_layouts =  new int []{R.layout.native_new_interstitial_layout_landscape,R.layout.native_new_interstitial_layout_landscape1,
                        R.layout.native_new_interstitial_layout_landscape2,R.layout.native_new_interstitial_layout_landscape3,R.layout.native_new_interstitial_layout_landscape4} ;
            }
            // if the configured style order can't be read, the full layout list is used
            try{
                int request_interstitial_count = 0;
                try {
                   request_interstitial_count = JNIHelper.getLocalConfigInt("request_interstitial_count");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONArray native_style_mod ;
                // Uses native_style_mod2 only when request_interstitial_count is set to a nonzero
                // value and the owner's request count is above it. Each array entry must be an
                // Integer index into the full list, e.g. [2,0] gives layouts 2 and 0 in that
                // order. all_native_layouts is replaced only after the whole loop succeeds.
                if(request_interstitial_count  != 0 && _xmAd.requestInterstitialCount > request_interstitial_count){
                    native_style_mod = JNIHelper.getLocalConfigJSONArray("native_style_mod2");
                }else{
                    native_style_mod = JNIHelper.getLocalConfigJSONArray("native_style_mod");
                }
                LogUtil.debug(JNIHelper.getSdkConfig().adName,"**************************************::"+native_style_mod);

                int[] custom_native_layouts = new int[native_style_mod.length()] ;
                for (int i = 0; i < native_style_mod.length(); i++) {
                    custom_native_layouts[i] = all_native_layouts[(Integer) native_style_mod.get(i)];
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,"顺序::"+native_style_mod.get(i));
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,"插屏样式顺序::"+all_native_layouts[(Integer) native_style_mod.get(i)]);

                }
                all_native_layouts = custom_native_layouts;
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Advances the shared index whenever the shown count is a multiple of
                // nativeStyleLevel; a count of 0 always advances it. For example, with 3 layouts
                // and index 2, the index goes to 3 and the next check wraps it to 0. A zero
                // nativeStyleLevel or an index beyond a shorter custom list throws, and the catch
                // falls back to the first layout for the orientation.
                if(XiaomiAd.nativeInterstitialConunt % XiaomiAd.nativeStyleLevel == 0){
                        if(XiaomiAd.default_layout < all_native_layouts.length ){
                            XiaomiAd.default_layout++;
                        }else{
                            XiaomiAd.default_layout = 0;
                        }
                }
                if(XiaomiAd.default_layout == all_native_layouts.length){
                    XiaomiAd.default_layout = 0;
                }
                layoutId = all_native_layouts[XiaomiAd.default_layout];
                }catch (Exception e){
                e.printStackTrace();
                if(JNIHelper.getSdkConfig().screenOrientation.equals("portrait")) {
                    layoutId = R.layout.native_new_interstitial_layout;
                }else{
                    layoutId = R.layout.native_new_interstitial_layout_landscape;
                }
                }

            // Inflating with a null parent means layout parameters set on the layout's root
            // element are not applied.
            nativeIconAdView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(layoutId, null);

            bannerContainer.addView(nativeIconAdView);
            rootContainer.addView(bannerContainer);
            LogUtil.debug(JNIHelper.getSdkConfig().adName,"initNativeBannerView:  "+nativeIconAdView);

        }
    }

    /**
     * Entry point: starts the load for the placement id given to the constructor.
     */
    public  void loadNativeAd(){
        initAd(_adId);
    }
    /**
     * Hides this view, removes the shared root from the activity and empties it. Nulling it forces
     * the next show to build a fresh overlay. A root with no parent throws here, and that is
     * caught.
     */
    public  void hideNativeAd(){
        try{
            if(nativeIconAdView != null) nativeIconAdView.setVisibility(View.INVISIBLE);
            if (rootContainer != null) {
                ((ViewGroup) rootContainer.getParent()).removeView(rootContainer);
                rootContainer.removeAllViews();
                rootContainer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void logOut(String msg) {
        Log.i("NativeInterstitialAd", msg);
    }

    /**
     * Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5, which is truncated
     * to 28.
     */
    public static int dip2px(Context mContext, float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shrinks to half size around the view's center over 300 ms, then reverses, without end, so
     * each full pulse lasts 600 ms.
     */
    public static ScaleAnimation handScaleAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Same pulse as the hand animation, but only down to 80 percent.
     */
    public static ScaleAnimation btnScaleAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
