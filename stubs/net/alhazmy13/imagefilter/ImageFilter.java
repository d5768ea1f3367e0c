/*
 * Stand-in for the image-filter library net.alhazmy13.imagefilter, which no registry here serves
 * and whose filters ran in native code. Written from EditorActivity's calls alone: each filter
 * computes a new picture from the source's pixels in plain Java; the source is left unchanged.
 */
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Each filter is computed in Java from the source's pixels, read into one int array and dispatched
 * by a switch to a per-pixel formula or to shared helpers, and the resulting array becomes a new
 * ARGB_8888 bitmap. The blur-based filters (AVERAGE_BLUR, SHARPEN, HDR, GAUSSIAN_BLUR, SOFT_GLOW,
 * SKETCH) run blur, which convolves a one-dimensional box or gaussian kernel first along x and
 * then along y, repeating edge pixels. MOTION_BLUR runs a single convolution along one diagonal or
 * axis step. Every output pixel keeps the alpha of its source pixel, with channels rounded and
 * clamped to 0..255 in argb. Options are read by position as Number, so a filter that needs them
 * throws when too few are passed.
 */
public class ImageFilter {

    public enum Filter {
        GRAY, AVERAGE_BLUR, PIXELATE, TV, OLD, SHARPEN, HDR, GAUSSIAN_BLUR, SOFT_GLOW, SKETCH, MOTION_BLUR, GOTHAM
    }

    /**
     * options: AVERAGE_BLUR (size), PIXELATE (block size), GAUSSIAN_BLUR (sigma), SOFT_GLOW
     * (strength 0..1), MOTION_BLUR (size, direction in steps of 45 degrees: 0 along x, 2 along y).
     */
    public static Bitmap applyFilter(Bitmap source, Filter filter, Object... options) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[px.length];
        switch (filter) {
            case GRAY:
                for (int i = 0; i < px.length; i++) {
                    float v = lum(px[i]);
                    out[i] = argb(px[i], v, v, v);
                }
                break;
            case AVERAGE_BLUR:
                out = blur(px, w, h, box(((Number) options[0]).intValue()));
                break;
            case PIXELATE:
                pixelate(px, out, w, h, Math.max(1, ((Number) options[0]).intValue()));
                break;
            case TV:
                // Every third row is a dark scan line.
                for (int i = 0; i < px.length; i++) {
                    float f = (i / w) % 3 == 2 ? 0.4f : 1.1f;
                    out[i] = argb(px[i], red(px[i]) * f, green(px[i]) * f, blue(px[i]) * f);
                }
                break;
            case OLD:
                // Sepia.
                for (int i = 0; i < px.length; i++) {
                    int r = red(px[i]), g = green(px[i]), b = blue(px[i]);
                    out[i] = argb(px[i], .393f * r + .769f * g + .189f * b, .349f * r + .686f * g + .168f * b,
                            .272f * r + .534f * g + .131f * b);
                }
                break;
            case SHARPEN:
                out = addDetail(px, blur(px, w, h, box(3)), 1f);
                break;
            case HDR:
                // Local contrast: detail against a wide neighbourhood is strengthened.
                out = addDetail(px, blur(px, w, h, gaussian(4)), 1.5f);
                break;
            case GAUSSIAN_BLUR:
                out = blur(px, w, h, gaussian(((Number) options[0]).doubleValue()));
                break;
            case SOFT_GLOW:
                // A blurred copy screened over the picture.
                float strength = ((Number) options[0]).floatValue();
                int[] glow = blur(px, w, h, gaussian(3));
                for (int i = 0; i < px.length; i++) {
                    out[i] = argb(px[i], screen(red(px[i]), red(glow[i]) * strength),
                            screen(green(px[i]), green(glow[i]) * strength), screen(blue(px[i]), blue(glow[i]) * strength));
                }
                break;
            case SKETCH:
                // Grey divided by its blurred self (colour dodge): flat areas go white, edges stay dark.
                for (int i = 0; i < px.length; i++) {
                    float v = lum(px[i]);
                    out[i] = argb(px[i], v, v, v);
                }
                int[] soft = blur(out, w, h, gaussian(3));
                for (int i = 0; i < px.length; i++) {
                    int base = red(soft[i]);
                    float v = base == 0 ? 255 : red(out[i]) * 255f / base;
                    out[i] = argb(px[i], v, v, v);
                }
                break;
            case MOTION_BLUR:
                int direction = ((Number) options[1]).intValue() & 3;
                out = convolve(px, w, h, box(((Number) options[0]).intValue()),
                        new int[]{1, 1, 0, -1}[direction], new int[]{0, 1, 1, 1}[direction]);
                break;
            case GOTHAM:
                // Half desaturated, harder contrast, cold shadows.
                for (int i = 0; i < px.length; i++) {
                    float v = lum(px[i]);
                    out[i] = argb(px[i], contrast((red(px[i]) + v) / 2) - 10, contrast((green(px[i]) + v) / 2),
                            contrast((blue(px[i]) + v) / 2) + 20);
                }
                break;
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static void pixelate(int[] px, int[] out, int w, int h, int block) {
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                float r = 0, g = 0, b = 0;
                int n = 0;
                for (int y = by; y < Math.min(h, by + block); y++) {
                    for (int x = bx; x < Math.min(w, bx + block); x++) {
                        int c = px[y * w + x];
                        r += red(c);
                        g += green(c);
                        b += blue(c);
                        n++;
                    }
                }
                for (int y = by; y < Math.min(h, by + block); y++) {
                    for (int x = bx; x < Math.min(w, bx + block); x++) {
                        out[y * w + x] = argb(px[y * w + x], r / n, g / n, b / n);
                    }
                }
            }
        }
    }

    private static int[] addDetail(int[] px, int[] blurred, float amount) {
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            out[i] = argb(px[i], red(px[i]) + (red(px[i]) - red(blurred[i])) * amount,
                    green(px[i]) + (green(px[i]) - green(blurred[i])) * amount,
                    blue(px[i]) + (blue(px[i]) - blue(blurred[i])) * amount);
        }
        return out;
    }

    private static int[] blur(int[] px, int w, int h, float[] kernel) {
        return convolve(convolve(px, w, h, kernel, 1, 0), w, h, kernel, 0, 1);
    }

    /**
     * One-dimensional convolution along the step (dx, dy); pixels past the edge repeat the edge.
     */
    private static int[] convolve(int[] px, int w, int h, float[] kernel, int dx, int dy) {
        int[] out = new int[px.length];
        int half = kernel.length / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int k = 0; k < kernel.length; k++) {
                    int sx = Math.max(0, Math.min(w - 1, x + (k - half) * dx));
                    int sy = Math.max(0, Math.min(h - 1, y + (k - half) * dy));
                    int c = px[sy * w + sx];
                    r += kernel[k] * red(c);
                    g += kernel[k] * green(c);
                    b += kernel[k] * blue(c);
                }
                out[y * w + x] = argb(px[y * w + x], r, g, b);
            }
        }
        return out;
    }

    private static float[] box(int size) {
        float[] kernel = new float[Math.max(1, size)];
        Arrays.fill(kernel, 1f / kernel.length);
        return kernel;
    }

    private static float[] gaussian(double sigma) {
        int radius = (int) Math.ceil(3 * sigma);
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] = (float) Math.exp(-(i - radius) * (i - radius) / (2 * sigma * sigma));
            sum += kernel[i];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    private static float screen(float a, float b) {
        return 255 - (255 - a) * (255 - b) / 255;
    }

    private static float contrast(float v) {
        return (v - 128) * 1.3f + 128;
    }

    private static float lum(int c) {
        return 0.299f * red(c) + 0.587f * green(c) + 0.114f * blue(c);
    }

    private static int red(int c) {
        return (c >> 16) & 0xFF;
    }

    private static int green(int c) {
        return (c >> 8) & 0xFF;
    }

    private static int blue(int c) {
        return c & 0xFF;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    /**
     * The colour r, g, b with the alpha of the source pixel.
     */
    private static int argb(int source, float r, float g, float b) {
        return (source & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }
}
