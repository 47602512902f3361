/*
 * Turns a camera frame in YUV420 semi-planar layout, with V before U in each chroma pair, into red
 * intensity. It decodes each pixel to RGB with fixed-point coefficients and sums only the red
 * channel. The average divides that sum by the pixel count, and a null frame gives 0.
 */
package cn.brirovia.heart.util;

public abstract class ImageProcessing {
    /**
     * 解码操作，返回RGB红图的平均值
     * @param yuv420sp 解码数组
     * @param width 图像宽
     * @param height 图像长
     * @return 返回该图像的平均R值
     */
    public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int width,
                                             int height) {
        if (null == yuv420sp) {
            return 0;
        }
        // A width or height of zero makes frameSize zero, and the division below then throws
        // ArithmeticException.
        final int frameSize = width * height;
        int sum = decodeYUV420SPtoRedSum(yuv420sp, width, height);
        return sum / frameSize;
    }

    /**
     * 解码操作，返回该图像R值之和
     */
    public static int decodeYUV420SPtoRedSum(byte[] yuv420sp, int width,
                                             int height) {
        if (null == yuv420sp) {
            return 0;
        }

        final int frameSize = width * height;
        int sum=0;
        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row serves two luma rows, so row j reads chroma starting (j>>1)*width
            // bytes after the luma plane.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y1192 = (yuv420sp[yp]&0xff);
                y1192-=16;
                if(y1192<0)y1192=0;
                // Two neighbouring pixels share one V,U pair, so the pair is read only on even
                // columns.
                if ((i & 1) == 0) {
                    v= (yuv420sp[uvp++]&0xff);
                    v-=128;
                    u= (yuv420sp[uvp++]&0xff);
                    u-=128;
                }
                int R1 = 1192* y1192  + 1634 * v;
                int G1 = 1192 * y1192- 833 * v -400 * u;
                int B1 = 1192 * y1192+ 2066 * u ;
                // Clamps to 0..262143, which is an 8-bit channel scaled by 1024.
                R1 = R1 < 0 ? 0 : (R1 > 262143 ? 262143: R1);
                G1 = G1 < 0 ? 0 : (G1 > 262143 ? 262143: G1);
                B1 = B1 < 0 ? 0 : (B1 > 262143 ? 262143: B1);

                // Masking R1<<6 with 0xff0000 puts R1>>10 in bits 16-23, and the next line takes
                // those bits back out. For example, y=128 and v=0 give 112*1192=133504, so red is
                // 130.
                int pixel = 0xff000000 | ((R1<<6) & 0xff0000)
                        | ((G1>>2) & 0xff00) | ((B1>>10) & 0xff);
                int red = (pixel >> 16) & 0xff;
                sum+=red;

            }
        }
        return sum;
    }
}
