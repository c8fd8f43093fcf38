// Stand-in for ExoPlayer 2.11's ExoPlayerImplInternal ("b0_2" in the renamed copy). The app's player
// sends it the internal messages of 2.11 through g: 0 prepare (obj = source, arg1 = 1 to reset the
// position), 4 playback parameters, 6 stop (arg1 = 1 to reset), 12 repeat mode. g.a runs each one
// on the player's own looper through ExoPlayer 2.19.1's public calls. L is a flag of the modified
// copy (set once a frame has been shown after a seek); i() releases.
package e.l.a.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class b0_2 {
    public boolean L;
    public final HandlerWrapper g;
    private final s0 owner;

    public b0_2(s0 owner, Looper looper) {
        this.owner = owner;
        this.g = new HandlerWrapper(new MessageHandler(looper));
    }

    public void i() {
        owner.exo.release();
    }

    /** HandlerWrapper of 2.11: a = the handler, a(..) obtain its messages. */
    public static final class HandlerWrapper {
        public final Handler a;

        HandlerWrapper(Handler handler) {
            this.a = handler;
        }

        public Message a(int what, int arg1, int arg2) {
            return a.obtainMessage(what, arg1, arg2);
        }

        public Message a(int what, Object obj) {
            return a.obtainMessage(what, obj);
        }
    }

    private final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    owner.prepared = false;
                    owner.exo.setMediaSource(((e.l.a.c.i1.w_2) msg.obj).toMediaSource(), msg.arg1 == 1);
                    owner.exo.prepare();
                    break;
                case 4:
                    owner.exo.setPlaybackParameters(((k0) msg.obj).toExo());
                    break;
                case 6:
                    owner.prepared = false;
                    owner.exo.stop();
                    if (msg.arg1 == 1) {
                        owner.exo.clearMediaItems();
                    }
                    break;
                case 12:
                    owner.exo.setRepeatMode(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
