/*
 * Turns vertical scrolling of a RecyclerView, ListView, NestedScrollView or, on API 23 and up, a
 * plain View into an alpha from 0 to 1 reported through AlphaListener. The fade covers the first
 * distance pixels. attach registers the scroll callback that fits the view type and forwards each
 * change as a delta plus a current offset to onScrolled. onScrolled computes the alpha and
 * notifies only on change. When a downward scroll stops at the bottom before full opacity, a short
 * animation finishes the fade to 1.
 */
package com.netease.citydate.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.citydate.ui.util.DisplayUtil;

public class ScrollFadeHelper {
    /**
     * 200dp converted to pixels, used as the fade length unless attach is given another distance.
     */
    private static final int defaultDistance = DisplayUtil.dip2px(200);

    private int distance;
    /**
     * Running sum of every delta since attach. onScrolled compares it with the offset the view
     * reports and keeps the larger.
     */
    private int scrolled;
    /**
     * Starting at -1 guarantees the first onScrolled notifies, whatever alpha it computes.
     */
    private float lastAlpha;
    private ValueAnimator animator;
    private AlphaListener listener;
    private View view;

    public interface AlphaListener {
        void onAlphaChanged(float alpha);
    }

    private ScrollFadeHelper(View view, AlphaListener listener) {
        this.distance = defaultDistance;
        this.scrolled = 0;
        this.lastAlpha = -1.0f;
        this.view = view;
        this.listener = listener;
    }

    /**
     * A ListView or RecyclerView counts as at the bottom only with an adapter holding at least one
     * item and no further downward scroll. Any other non-null view needs only the latter.
     */
    private boolean isAtBottom(View view) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            return listView.getAdapter() != null && listView.getAdapter().getCount() > 0 && !listView.canScrollVertically(1);
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            return recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 && !recyclerView.canScrollVertically(1);
        } else {
            return view != null && !view.canScrollVertically(1);
        }
    }

    public static boolean attach(final View target, final AlphaListener listener) {
        return attach(target, listener, defaultDistance);
    }

    /**
     * Returns false and attaches nothing when a plain View cannot report scroll changes (below
     * API 23).
     */
    public static boolean attach(final View target, final AlphaListener listener, int distance) {
        // The helper is reachable only through the listener registered below. For ListView and
        // NestedScrollView, that setter replaces any listener already set the same way.
        final ScrollFadeHelper helper = new ScrollFadeHelper(target, listener);
        helper.setDistance(distance);

        if (target instanceof RecyclerView) {
            ((RecyclerView) target).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy is the change since the last callback, and computeVerticalScrollOffset
                    // gives the absolute offset.
                    helper.onScrolled(dy, ((RecyclerView) target).computeVerticalScrollOffset());
                }
            });
        } else if (target instanceof ListView) {
            ((ListView) target).setOnScrollListener(new AbsListView.OnScrollListener() {
                private int lastScrollY = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    View first = view.getChildAt(0);
                    // Estimates the offset by assuming every row is as tall as the first visible
                    // one. For example, first visible item 3, row height 100 and top -40 give
                    // 3*100+40 = 340.
                    int currentScrollY = first == null ? 0 : firstVisibleItem * first.getHeight() - first.getTop();
                    int delta = currentScrollY - lastScrollY;
                    helper.onScrolled(delta, currentScrollY);
                    lastScrollY = currentScrollY;
                }
            });
        } else if (target instanceof NestedScrollView) {
            ((NestedScrollView) target).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    helper.onScrolled(scrollY - oldScrollY, scrollY);
                }
            });
        } else {
            // View.setOnScrollChangeListener exists only from API 23.
            if (Build.VERSION.SDK_INT >= 23) {
                target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        helper.onScrolled(scrollY-oldScrollY, scrollY);
                    }
                });
            } else {
                // 不支持onScrollChange
                return false;
            }
        }

        return true;
    }

    private void animateFadeIn(int scrolled) {
        // Fades only at the bottom and only when the position is past 100 px but within distance.
        // Beyond distance, onScrolled has already reported 1.
        if (isAtBottom(view) && scrolled > 100 && scrolled <= distance) {
            if (animator != null) {
                // Cancelling the previous animator keeps two fades from sending competing alphas.
                animator.cancel();
            }
            // Starts from the alpha the scroll already produced. With distance 400 and current
            // 300, it animates 0.75 to 1.0 over 200 ms.
            animator = ValueAnimator.ofFloat(scrolled * 1f / distance, 1.0f);
            animator.setDuration(200L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (listener != null) {
                        listener.onAlphaChanged((Float) animation.getAnimatedValue());
                    }
                }
            });
            // onAnimationEnd also runs when the animator is cancelled, so a cancelled fade reports
            // 1.0 too. In onScrolled, the scroll-derived alpha is sent after the cancel.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAlphaChanged(1.0f);
                    }
                }
            });
            animator.start();
        }
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Worked example with distance 400: current 100 gives 0.25, current 0 or below gives 0 and
     * cancels any running fade, and current above 400 keeps 1.
     */
    public void onScrolled(int delta, int scrollY) {
        scrolled += delta;
        int current = Math.max(scrollY, scrolled);

        float alpha = 1.0f;
        if (current <= distance) {
            if (current > 0) {
                alpha = Math.min(current * 1f / distance, 1.0f);
            } else {
                alpha = 0.0f;

                if (animator != null) {
                    animator.cancel();
                }
            }
        }

        // Values sent by the fade animation never update lastAlpha; only scroll-derived alphas are
        // deduplicated here.
        if (alpha != lastAlpha) {
            lastAlpha = alpha;
            if (listener != null) {
                listener.onAlphaChanged(alpha);
            }
        }

        // complete the fade-in once the bottom is reached
        if (delta > 0) {
            // Only downward movement (a positive delta) can start the fade; upward or zero deltas
            // never do.
            animateFadeIn(current);
        }
    }
}
