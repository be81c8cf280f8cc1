/*
 * Loads one feed ad through the mediation SDK's MMAdFeed and, on request, renders it as a banner
 * anchored to the screen bottom, built from the native_banner_new layout and laid over the
 * activity's content. The constructor preloads without showing. loadNativeAd starts a fresh load
 * and either shows the ad when its data arrives or re-shows the ad already held in _feead.
 * showBanner fills in the image, title and description, registers the click views with the SDK,
 * and turns the SDK's shown, clicked and error callbacks into flag updates on the owning XiaomiAd
 * and events sent through its _iAdListeners. The two container fields are static, so all instances
 * share them, and each instance that builds its own view replaces them.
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
import android.graphics.Shader;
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

public class NewImageNativeBannerAd {
    /**
     * Static, so shared by every instance. It is replaced whenever an instance builds its view,
     * and showNativeAd reassigns it from the view's parent.
     */
    private static RelativeLayout bannerContainer; //banner容器广告
    private static RelativeLayout rootContainer; //最顶层容器广告
    /**
     * Per-instance inflated banner view. While it is null, the next showBanner builds a fresh view
     * tree.
     */
    private RelativeLayout nativeIconAdView; //原生Banner
    /**
     * The first ad of the last load that returned data. An empty or failed load leaves the
     * previous ad in place.
     */
    private MMFeedAd _feead = null;
    /**
     * Banner size in dp. It is converted to pixels with DensityUtil.dip2px whenever the containers
     * are sized.
     */
    private int cHeightValue = 180;
    private int cwidthValue =180;
    private Activity mActivity;
    /**
     * Position of this unit in the owner's sequence. Each failure asks the owner to show
     * indexcount+1 instead.
     */
    private int indexcount = 0; //当前展示广告的位置
    /**
     * Set only by the SDK's onAdShown callback and cleared on click or error. showNativeAd
     * re-shows the view only while it is true.
     */
    private boolean _adstate = false;
    private XiaomiAd _xiaomi = null;

    String _adId;

    public NewImageNativeBannerAd(XiaomiAd mxiaomi,Activity mActivity,String adId,int cHeightValue,int index){
        this.mActivity = mActivity;
        this.indexcount = index;
        this.cHeightValue = cHeightValue;
        this._xiaomi = mxiaomi;
        _adId = adId;
        // Preloads with isShow false, so the ad data is ready before any show request.
        loadBanner(false);
    }

    private void loadBanner(boolean isShow) {
            // Each call creates a new MMAdFeed, and the listener below is the only thing that
            // receives its result.
            MMAdFeed feedAd = new MMAdFeed(mActivity.getApplication(), _adId);
            feedAd.onCreate();
            // Captured so the asynchronous callbacks know whether this load was meant to display
            // the ad.
            final boolean showAd = isShow;
            MMAdConfig adConfig = new MMAdConfig();
            // Requests a single ad with 240x240 images, and only the first list element is used.
            adConfig.imageWidth = 240;
            adConfig.imageHeight = 240;
            adConfig.adCount = 1;
            feedAd.load(adConfig, new MMAdFeed.FeedAdListener() {
                @Override
                public void onFeedAdLoaded(List<MMFeedAd> adList) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "onFeedAdLoaded 当前广告数据List.size="+(adList==null?"0":adList.size())+" 当前是否显示广告："+(showAd?"是":"否"));
                    if (adList == null || adList.size() == 0) {
                        LogUtil.debug(JNIHelper.getSdkConfig().adName,"onFeedAdLoaded 渲染原生Banner广告无数据");
                        if(showAd){
                            // When a show was requested but nothing came back, display is handed
                            // to the owner at the next index.
                            _xiaomi.showImageNativeBannerAd(cHeightValue,cwidthValue,indexcount+1);
                            _xiaomi.isShowBanner = false;
                        }

                        // Sent even for a preload that was not meant to show.
                        _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_no_data,AdEventConfig.native_banner_no_data);
                    } else {
                        // Replaces any earlier ad. The stored ad is displayed now only when showAd
                        // is set.
                        _feead = adList.get(0);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, "onFeedAdLoaded  渲染原生Banner广告:" +_feead.getTitle()+" 当前是否显示广告："+(showAd?"是":"否"));
                        if(showAd){
                            showBanner();
                        }
                    }

                }

                /**
                 * 广告加载失败回调
                 */
                @Override
                public void onFeedAdLoadError(MMAdError adError) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, indexcount+"渲染原生Banner广告报错：code" + adError.errorCode + "msg=" + adError.errorMessage+" #cHeightValue="+cHeightValue+" #cwidthValue="+cwidthValue);
                    if(showAd){
                        _xiaomi.showImageNativeBannerAd(cHeightValue,cwidthValue,indexcount+1);
                    }
                    // Unlike the empty-data branch, the owner's flag is cleared even when this
                    // load was not meant to show.
                    _xiaomi.isShowBanner = false;
                    _adstate = false;
                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_error,AdEventConfig.native_banner_show_error+"adId="+_adId+"code"+adError.errorCode+"msg="+adError.errorMessage);
                }
            });

    }

    //显示原生Banner广告
    private void showBanner() {
        // All view creation and mutation below happens on the UI thread, which is why everything
        // runs inside this Runnable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    Thread.sleep(120);
                    // Builds the containers only when this instance has none yet, and otherwise
                    // reuses its existing view.
                    initNativeBannerView(cHeightValue);
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,"initNewNativeBannerView:  cHeightValue="+cHeightValue+" #cWidthValue="+cwidthValue);

                    if(nativeIconAdView != null){
                        // The close button hides the banner and records the close time on the
                        // owner.
                        nativeIconAdView.findViewById(R.id.native_banner_close1).setOnClickListener(adCloseListener);
                        nativeIconAdView.setVisibility(View.VISIBLE);
                    }

                    // Chooses an image source in this order: the first image URL, then the icon
                    // URL, then an empty path. A URL qualifies only if it is non-empty and
                    // contains "http" somewhere.
                    String imagePath = _feead.getImageList() != null && _feead.getImageList().size() > 0 ? _feead.getImageList().get(0).getUrl() : null;
                    String imageNamePath = "";
                    if(imagePath != null && !imagePath.equals("") && imagePath.indexOf("http") > -1){
                        LogUtil.debug(JNIHelper.getSdkConfig().adName, "原生Banner广告显示单图");
                        Picasso.with(mActivity).load(imagePath).transform(new CircleTransform(0)).into((ImageView) nativeIconAdView.findViewById(R.id.ad_media));
                    }else if(_feead.getIcon() != null){
                        String iconPath = _feead.getIcon().getUrl();
                        if(iconPath != null && !iconPath.equals("") && iconPath.indexOf("http") > -1){
                            Picasso.with(mActivity).load(iconPath).transform(new CircleTransform(0)).into((ImageView) nativeIconAdView.findViewById(R.id.ad_media));
                        }
                    }else{
                        try{
                            Picasso.with(mActivity).load(imageNamePath).transform(new CircleTransform(0)).into((ImageView) nativeIconAdView.findViewById(R.id.ad_media));
                        }catch (Exception o){
                            o.printStackTrace();
                        }
                    }


                    // These views are looked up in the static rootContainer, which holds the most
                    // recently built view tree, not necessarily this instance's.
                    List<View> clickList = new ArrayList<>();
                    //点击热区全部可以点
                    clickList.add(rootContainer.findViewById(R.id.background));
                    clickList.add(rootContainer.findViewById(R.id.ad_media));
                    clickList.add(rootContainer.findViewById(R.id.ad_call_to_action));
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "initNewNativeBannerView ad_call_to_action:"+rootContainer.findViewById(R.id.ad_call_to_action));
                    clickList.add(rootContainer.findViewById(R.id.right_view));
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "initNewNativeBannerView right_view:"+rootContainer.findViewById(R.id.right_view));

                    // Only right_view is registered as a creative view, while the click list also
                    // covers the background, media and button.
                    List<View> creativeList = new ArrayList<>();
                    creativeList.add(rootContainer.findViewById(R.id.right_view));

                    FrameLayout.LayoutParams feedLayoutParams = new FrameLayout.LayoutParams(0, 0);
                    _feead.registerView(mActivity, nativeIconAdView,
                            nativeIconAdView.findViewById(R.id.native_small_view),
                            clickList,
                            creativeList,
                            feedLayoutParams, new MMFeedAd.FeedAdInteractionListener() {

                                @Override
                                public void onAdShown(MMFeedAd mmFeedAd) {
                                    // Marks the ad as actually displayed, which lets a later
                                    // showNativeAd make it visible again without a reload.
                                    _xiaomi.isShowBanner = true;
                                    _adstate = true;

                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.banner_show_all,AdEventConfig.banner_show_all);
                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_success,AdEventConfig.native_banner_show_success);

                                }
                                @Override
                                public void onAdClicked(MMFeedAd mmFeedAd) {
                                    // A click hides the banner and clears the shown state, so
                                    // showNativeAd will keep it hidden until a new showBanner
                                    // succeeds.
                                    _xiaomi.isShowBanner = false;
                                    _adstate = false;
                                    hideNativeAd();
                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_click_success,AdEventConfig.native_banner_click_success);
                                }
                                @Override
                                public void onAdError(MMFeedAd mmFeedAd, MMAdError mmAdError) {
                                    // A render error always hands off to the next index, whether
                                    // or not this load was meant to show.
                                    _xiaomi.showImageNativeBannerAd(cHeightValue,cwidthValue,indexcount+1);
                                    _xiaomi.isShowBanner = false;
                                    _adstate = false;
                                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_error,AdEventConfig.native_banner_show_error+"adId="+_adId+"code+"+mmAdError.errorCode+"msg="+mmAdError.errorMessage);
                                }
                            }, null);

                        TextView ad_source = rootContainer.findViewById(R.id.ad_source);
                        // A null description becomes empty text, and a null title falls back to
                        // imageNamePath.
                        ad_source.setText(_feead.getDescription() == null?"":_feead.getDescription());
                        TextView ad_title = rootContainer.findViewById(R.id.ad_title);
                        ad_title.setText(_feead.getTitle() != null?_feead.getTitle():imageNamePath);
                }catch(Exception e){
                    // Any exception in the block above, such as a missing view, hands display to
                    // the next index. _adstate is left unchanged here.
                    e.printStackTrace();
                    _xiaomi.showImageNativeBannerAd(cHeightValue,cwidthValue,indexcount+1);
                    _xiaomi.isShowBanner = false;
                    _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_show_error,AdEventConfig.native_banner_show_error+"内部代码抛出异常："+e.getMessage());
                    LogUtil.debug(JNIHelper.getSdkConfig().adName,"原生Banner广告加载异常:  error=null");
                }

            }
        });


    }

    View.OnClickListener adCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Records the close time on the owner before hiding, so the owner can measure time
            // since the last close.
            _xiaomi._closeBannerTime = System.currentTimeMillis();
            _xiaomi.isShowBanner = false;
            _xiaomi._iAdListeners.sendEvent(AdEventConfig.key.native_banner_close,AdEventConfig.native_banner_close);
            hideNativeAd();
        }
    };

    private void initNativeBannerView(int height){

        // Runs once per instance. A second instance sees its own nativeIconAdView as null, builds
        // new containers and overwrites both static references.
        if(rootContainer == null || nativeIconAdView == null){
            rootContainer = new RelativeLayout(this.mActivity);
            bannerContainer = new RelativeLayout(this.mActivity);

            RelativeLayout.LayoutParams rootparam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            // Adds a full-size layer over the activity's content, and the banner is placed inside
            // it.
            this.mActivity.addContentView(rootContainer, rootparam);

            RelativeLayout.LayoutParams params;
            // In landscape the banner is centered horizontally at the bottom. In portrait it sits
            // at the bottom left, and the width and height given to the constructor are
            // immediately replaced by the dp values converted to pixels.
            if(JNIHelper.getSdkConfig().screenOrientation.equals("landscape")){
                params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this.mActivity,cwidthValue),DensityUtil.dip2px(this.mActivity,cHeightValue));
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }else{
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,DensityUtil.dip2px(this.mActivity,height));
                params.height = DensityUtil.dip2px(this.mActivity,cHeightValue);
                params.width = DensityUtil.dip2px(this.mActivity,cwidthValue);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            bannerContainer.setLayoutParams(params);

            LayoutInflater inflater = LayoutInflater.from(this.mActivity);
            // Inflated without a parent, so it gets explicit fill-parent params before being added
            // to bannerContainer.
            nativeIconAdView = (RelativeLayout) inflater.inflate(R.layout.native_banner_new, null);
            nativeIconAdView.setLayoutParams(rootparam);

            bannerContainer.addView(nativeIconAdView);
            rootContainer.addView(bannerContainer);
        }

    }

    //加载原生广告
    public void loadNativeAd(int height,int width,boolean isShow){
        this.cHeightValue = height;
        this.cwidthValue = width;
        LogUtil.debug(JNIHelper.getSdkConfig().adName,"loadImageNativeAd："+bannerContainer+";_adstate="+_adstate+";高度="+height+" 宽度="+width+" _feead="+_feead);
        if(bannerContainer != null ){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();

            //动态设置高度
            params.height = DensityUtil.dip2px(this.mActivity,height);
            if(JNIHelper.getSdkConfig().screenOrientation.equals("landscape")){
                params.width = DensityUtil.dip2px(this.mActivity,width);
            }
            bannerContainer.setLayoutParams(params);
        }

        if(clIBannerView != null){
            clIBannerView.setVisibility(View.VISIBLE);
        }

        // Always starts a new load. With isShow true, display waits for that load's callback.
        loadBanner(isShow);

        // With isShow false and an ad already held, the held ad is shown at once, while the new
        // load only refreshes _feead for the next call. For example, the first call after the
        // constructor's preload shows the preloaded ad immediately.
        if(_feead != null && !isShow){
            showBanner();
        }

    }

    //已有广告数据和视图时重新显示
    public void loadNativeAd(RelativeLayout.LayoutParams params){
        // Re-shows only when both the ad data and this instance's view exist, and otherwise does
        // nothing.
        if(_feead != null && nativeIconAdView != null){
            showBanner();
        }

    }

    //隐藏原生广告
    public void hideNativeAd(){
        try{
            if(nativeIconAdView != null){
                // INVISIBLE keeps the view attached and still laid out, so a later show only needs
                // to flip visibility.
                nativeIconAdView.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //显示原生广告
    public boolean showNativeAd(int height,int width ){

        try{
            // Becomes visible again only if the SDK last reported the ad as shown. Otherwise the
            // banner is hidden.
            if(_adstate){
                if(nativeIconAdView != null){
                    nativeIconAdView.setVisibility(View.VISIBLE);
                    // Points the shared container back at this instance's own parent before
                    // resizing it.
                    bannerContainer = (RelativeLayout) nativeIconAdView.getParent();
                }

                if(bannerContainer != null){
                    bannerContainer = (RelativeLayout) nativeIconAdView.getParent();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerContainer.getLayoutParams();
                    // The height is always updated, the width only in landscape, as in
                    // loadNativeAd.
                    params.height = DensityUtil.dip2px(this.mActivity,height);
                    if(JNIHelper.getSdkConfig().screenOrientation.equals("landscape")){
                        //如果是横屏
                        params.width = DensityUtil.dip2px(this.mActivity,width);
                        LogUtil.debug(JNIHelper.getSdkConfig().adName,"设置高度："+height+" #宽度="+width);
                    }
                    bannerContainer.setLayoutParams(params);
                }
                // Returns false on every path, including after a successful re-show.
                return  false;
            }else{
                hideNativeAd();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    private ImageView clIBannerView;

    //原生banner广告 点击下载按钮
    ImageView downLoadBtn = null;
    /**
     * Creates a 150x60 dp image button once. It is centered at the bottom and raised by
     * cHeightValue dp, so it sits just above a banner of that height. Its click only logs.
     */
    private void initCloseView(){
        if(downLoadBtn == null){
            downLoadBtn = new ImageView(mActivity);
            downLoadBtn.setImageResource(R.drawable.native_btn_down);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dip2px(mActivity,150),dip2px(mActivity,60));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = DensityUtil.dip2px(mActivity,cHeightValue);
            downLoadBtn.setLayoutParams(layoutParams);
            downLoadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(JNIHelper.getSdkConfig().adName, "imagesBtn click");
                }
            });
        }
    }

    private static void logOut( String mLog){
    }

    /**
     * 根据手机的分辨率 将 dp 的单位转成 px
     */
    public static int dip2px(Context context, float dpValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5F);
    }

    /**
     * A Picasso transformation that clips a bitmap to a rounded rectangle. With the radius of 0
     * used in this class, the result is an unclipped same-size copy.
     */
    public class CircleTransform implements Transformation {
        private int radius;



        public CircleTransform(int radius) {
            this.radius = radius;
        }

        /**
         * 用圆角矩形框裁剪图片
         */
        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();

            // The output matches the source size and config, so the image dimensions are
            // unchanged.
            Bitmap output = Bitmap.createBitmap(width, height, source.getConfig());
            Paint paint = new Paint();
            Canvas canvas = new Canvas(output);

            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(new Rect(0, 0, width, height));
            // Draws the shape first. The SRC_IN pass then keeps the source pixels only where that
            // shape was painted.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setFilterBitmap(true);
            //SRC_IN.得到两个图像的交集部分，显示上层图像；SRC图像将显示在上面.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source,0,0, paint);

            // Picasso expects a transformation that returns a new bitmap to recycle the source,
            // and the check avoids recycling the bitmap being returned.
            if (source != output) {
                source.recycle();
            }

            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache results, so transforms with different radii do not
            // share entries.
            return "round : radius = " + radius;
        }
    }
}
