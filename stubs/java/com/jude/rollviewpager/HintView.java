// Stand-in for RollViewPager's HintView (the library isn't served): the page hint RollPagerView shows over its pages.
// RollPagerView adds it as a child view, so implementations are Views.
package com.jude.rollviewpager;

public interface HintView {
    /** Makes one mark per page. */
    void initView(int length);

    /** Marks the page now shown. */
    void setCurrent(int current);
}
