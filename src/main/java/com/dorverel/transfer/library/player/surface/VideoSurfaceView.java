/*
 * SurfaceView rendering target that hands a player's surface lifecycle and sizing to the
 * PlayerCallback it is given. After setCallBack supplies the player, initSurfaceView registers
 * surfaceCallback on the holder. The holder's created, changed and destroyed events then record
 * the holder and size, and forward to the PlayerImpl and, on creation, to its NativePlayer
 * backend. Measurement and rotation are delegated the same way, and the recorded width and height
 * are read back through the PlayerSurface getters. The callback paths cast the player to
 * PlayerImpl, so it must be one.
 */
package com.dorverel.transfer.library.player.surface;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import e.a.a.b.c.player.NativePlayer;
import media.player.sdk.core.engine.surface.LayoutHelper;
import media.player.sdk.core.engine.surface.PlayerSurface;
import media.player.sdk.core.engine.surface.PlayerCallback;
import media.player.sdk.core.engine.surface.PlayerImpl;
import app.media.kit.library.player.util.LogUtils;

/**
 * 
 * 视频渲染用到的surfaceview 主要用来管理播放器的生命周期
 */
public class VideoSurfaceView extends SurfaceView implements PlayerSurface {

    public String tag = "QT_VideoSurfaceView";

    /**
     * Holder captured in surfaceCreated and cleared in surfaceDestroyed, so getSurfaceHolder
     * returns null whenever no surface exists.
     */
    public SurfaceHolder surfaceHolder = null;
    public PlayerCallback player;
    /**
     * Last size reported by surfaceChanged, zero until then; applyFixedSize reads these values
     * back.
     */
    public  int surfaceWidth;
    public  int surfaceHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    

    

    @Override
    public void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }
    
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A true result means the player has handled measurement, so the default SurfaceView
        // measurement is skipped. With no player, or a false result, the view measures normally.
        if (player != null) {
            if(((PlayerImpl)player).handleMeasure(widthMeasureSpec, heightMeasureSpec)) {
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    


    @Override
    public void setLayout(int videoWidth, int videoHeight, int degree) {
        LayoutHelper.applyLayout(this, videoWidth, videoHeight, degree);
    }
    
    
    /**
     * 屏幕旋转事件
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.info(tag, "onConfigurationChanged");
        
        
        if (player != null) {
            ((PlayerImpl)player).onConfigurationChanged(newConfig);
        }
        
       
    }


    // SurfaceView surface的宽
    @Override
    public  int getSurfaceWidth() {
        return surfaceWidth;
    }

    public void  setSurfaceWidth(int width) {
        surfaceWidth = width;
    }

    // SurfaceView surface的高度
    @Override
    public  int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void  setSurfaceHeight(int height) {
        surfaceHeight = height;
    }


    /**
     * Each handler returns at once when no player is set, so after release() holder events are
     * ignored.
     */
    public  SurfaceHolder.Callback  surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder hodler, int format, int width, int height) {
            if(player == null) {
                return;
            }
            LogUtils.info(tag, "surfaceChanged w = " + width + " h = " + height);
            
            hodler.setKeepScreenOn(true);

            surfaceWidth = width;
            surfaceHeight = height;

            ((PlayerImpl)player).onSurfaceChanged();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if(player == null) {
                return;
            }
            LogUtils.info(tag, "surfaceCreated");
            surfaceHolder = holder;
            surfaceHolder.addCallback(surfaceCallback);

            

            // The backend hears about the new surface first; the size arrives in the
            // surfaceChanged event that follows creation.
            if (((PlayerImpl)player).backend != null) {
                ((NativePlayer)((PlayerImpl)player).backend).onSurfaceCreated();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if(player == null) {
                return;
            }
            LogUtils.info(tag, "surfaceDestroyed");
            surfaceHolder = null;

            ((PlayerImpl)player).onSurfaceDestroyed();
        }
    };

    @Override
    public void initSurfaceView() {
        if(player == null) {
            return;
        }
        LogUtils.info(tag, "initSurfaceView");

        getHolder().addCallback(surfaceCallback);

        // These three player types get the RGBA_8888 format with a normal surface type; every
        // other type uses push buffers.
        if (((PlayerImpl)player).getPlayerType() == 1003 ||
            ((PlayerImpl)player).getPlayerType() == 1004 ||
            ((PlayerImpl)player).getPlayerType() == 1008) {

            getHolder().setFormat(PixelFormat.RGBA_8888);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        } else  {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        
    }
    
    @Override
    public void applyFixedSize() {
        // Each dimension is reduced by one pixel and clamped at zero. For example, a 1080x1920
        // surface gives setFixedSize(1079, 1919), and an unsized or negative one gives 0.
        int width = getSurfaceWidth();
        if (width > 0) {
            width -= 1;
        } else {
            width = 0;
        }

        int height = getSurfaceHeight();
        if (height > 0) {
            height -= 1;
        } else {
            height = 0;
        }
        
        getHolder().setFixedSize(width, height);
    }

    
    
    /**
     * 0 marks the SurfaceView-backed kind; VideoTextureView returns 1.
     */
    @Override
    public int getSurfaceType() {
        return 0;
    }

    @Override
    public View getSurfaceView() {

        return this;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {

        return surfaceHolder;
    }

    /**
     * Only drops the player reference; the holder callback stays registered, but its handlers then
     * return early.
     */
    @Override
    public void release() {
        player = null;
    }

    @Override
    public void setCallBack(PlayerCallback player) {
        this.player = player;
    }

    /**
     * Unlike applyFixedSize, this passes the size to the holder unchanged.
     */
    @Override
    public void setFixedSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
    
}
