/*
 * Java binding to the native speex library: init loads it and opens the codec at compression 4,
 * after which the frame size, encode, decode and close calls can be used.
 */
package cn.syrerel.platform.speak.encode;

public class Speex {

    private static final int DEFAULT_COMPRESSION = 4;

    public Speex() {
    }

    public void init() {
        load();
        open(DEFAULT_COMPRESSION);
    }

    private void load() {
        try {
            System.loadLibrary("speex");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native int open(int compression);

    public native int getFrameSize();

    public native int decode(byte encoded[], short lin[], int size);

    public native int encode(short lin[], int offset, byte encoded[], int size);

    public native void close();
}
