/*
 * TextureView rendering target that plays the same PlayerSurface role as VideoSurfaceView, but
 * gets its surface through SurfaceTextureListener events instead of a SurfaceHolder. After
 * setCallBack stores the player and sets hasCallback, initSurfaceView registers the view as its
 * own listener. Availability wraps the SurfaceTexture in a Surface, records its size and notifies
 * the NativePlayer backend and the PlayerImpl; size changes update the size, and destruction
 * releases both objects and notifies the player. Fixed sizing only requests a new layout, and
 * setLayout just keeps the rotation. release frees the wrapper Surface and clears hasCallback, but
 * keeps the player reference.
 */
package com.dorverel.transfer.library.player.surface;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import e.a.a.b.c.player.NativePlayer;
import media.player.sdk.core.engine.surface.PlayerSurface;
import media.player.sdk.core.engine.surface.PlayerBackend;
import media.player.sdk.core.engine.surface.PlayerCallback;
import media.player.sdk.core.engine.surface.PlayerImpl;
import app.media.kit.library.player.util.LogUtils;
import app.gen.support.text.StringBuilderHelper;

@TargetApi(14)
public class VideoTextureView extends TextureView implements PlayerSurface, TextureView.SurfaceTextureListener {

    public String tag = "QT_VideoTextureView";
    
    public  int surfaceWidth;
    public  int surfaceHeight;

    public PlayerCallback player;
    /**
     * Surface wrapping the current SurfaceTexture. It is created in onSurfaceTextureAvailable,
     * then released and cleared by onSurfaceTextureDestroyed or release().
     */
    public Surface surface = null;
    /**
     * Last degree passed to setLayout; nothing else in this class reads it.
     */
    public int rotation = 0;
    /**
     * True from setCallBack until release, and it gates only onConfigurationChanged.
     */
    public boolean hasCallback;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
    
        super(context, attrs, defStyle);
    }
    

    @Override
    public void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    /**
     * Width and height are ignored; a new layout pass lets onMeasure and the player's
     * handleMeasure size the view instead.
     */
    @Override
    public void setFixedSize(int w, int h) {
        LogUtils.debug(tag, "setFixedSize");
        requestLayout();
    }

    
    /**
     * Left empty; sizing goes through the relayout in setFixedSize instead.
     */
    @Override
    public void applyFixedSize() {
        
    }
    
    @Override
    public void initSurfaceView() {
        if(player == null) {
            return;
        }
        LogUtils.info(tag, "initSurfaceView");
        setSurfaceTextureListener(this);
    }
    
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // From Android N on, every background is dropped. Below that, a non-null one goes to the
        // superclass and null is ignored, so an existing background can't be cleared this way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        
        if(background != null) {
            super.setBackgroundDrawable(background);
        }
    }
    
    
    
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
            int width, int height) {

        if(player == null) {
            return;
        }
        
        LogUtils.info(tag, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);

        surfaceWidth = width;
        surfaceHeight = height;

        

        ((PlayerImpl)player).onSurfaceChanged();
        
       

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int width, int height) {
        LogUtils.info(tag, "onSurfaceTextureAvailable");

        if(player == null) {
            return;
        }

        

        // A new Surface is built on each availability event; the previous one is released in
        // onSurfaceTextureDestroyed.
        surface = new Surface(surfacetexture);
        
        surfaceWidth = width;
        surfaceHeight = height;


        // Failures from the backend or player are logged with the tag and swallowed, so this
        // listener callback does not throw; the surface and size stay recorded even then.
        try {
            
            

            // The backend learns of the surface before onSurfaceChanged, giving VideoSurfaceView's
            // created-then-changed order within a single event.
            if (((PlayerImpl)player).backend != null) {
                ((NativePlayer)((PlayerImpl)player).backend).onSurfaceCreated();
            }
            

            ((PlayerImpl)player).onSurfaceChanged();
            
            
        } catch (Exception e) {
            StringBuilderHelper.logWithCause(e, StringBuilderHelper.newBuilder("available error="), tag);
        }

        
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        LogUtils.info(tag, "onSurfaceTextureDestroyed");
        
        // This parameter is the SurfaceTexture and shadows the surface field. Both it and the
        // wrapping Surface are released, and the field is nulled either way.
        if (surface != null) {
            surface.release();
        }

        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;

        // Reached even after release(), since release keeps the player reference.
        if(player != null) {
            ((PlayerImpl)player).onSurfaceDestroyed();
        }
        // Returning true tells TextureView that no rendering goes to this texture after this call.
        return true;
    }

   
    

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
        // A true result from the player means measurement is handled; otherwise the default
        // TextureView measurement runs.
        if (player != null) {
            if(((PlayerImpl)player).handleMeasure(widthMeasureSpec, heightMeasureSpec)) {
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    

    
    

    


    @Override
    public int getSurfaceType() {
        // 1 marks the TextureView-backed kind, against 0 from VideoSurfaceView.
        return 1;
    }

    @Override
    public View getSurfaceView() {

        return this;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {

        // A TextureView has no SurfaceHolder; the render target is the surface field.
        return null;
    }

    
    
    public void  setSurfaceWidth(int width) {
        surfaceWidth = width;
    }

    
    public void  setSurfaceHeight(int height) {
        surfaceHeight = height;
    }
    
    

    
    /**
     * Gets surface width.
     * 
     * @return the surface width
     */
    @Override
    public  int getSurfaceWidth() {
        return surfaceWidth;
    }

    

    /**
     * Gets surface height.
     * 
     * @return the surface height
     */
    @Override
    public  int getSurfaceHeight() {
        return surfaceHeight;
    }


    
    /**
     * Only the rotation is stored, and the player-type result is discarded. The player must
     * already be set, because it is used here without a null check.
     */
    @Override
    public void setLayout(int videoWidth, int videoHeight, int degree) {
        rotation = degree;
        ((PlayerImpl)player).getPlayerType();
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.info(tag, "onConfigurationChanged");
        
        // Forwarded only between setCallBack and release, and only while the player is non-null.
        if (hasCallback && player != null) {
            ((PlayerImpl)player).onConfigurationChanged(newConfig);
        }
        
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.info(tag, "onDetachedFromWindow");
        
        // Only logs, under the player's tag and, when a backend exists, under the native player
        // tag; no player or backend method is called.
        if (player != null) {
            PlayerImpl playerImpl = (PlayerImpl) player;
            LogUtils.debug(playerImpl.tag, "onSurfaceDetachedFromWindow");
            PlayerBackend backend = playerImpl.backend;
            if (backend != null) {
                NativePlayer nativePlayer = (NativePlayer) backend;
                LogUtils.info("QT_NativeMediaPlayer", "onSurfaceDetachedFromWindow");
            }
        }
        
        
    }
    
    
    @Override
    public void release() {
        // The field is cleared in finally, so a failed release still leaves it null and a later
        // destroy event won't release it again.
        if (surface != null) {
            try {
                surface.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                surface = null;

            }
        }
        hasCallback = false;
    }
    /**
     * hasCallback becomes true even when a null player is passed.
     */
    @Override
    public void setCallBack(PlayerCallback player) {
        this.player = player;
        hasCallback = true;
    }
}
