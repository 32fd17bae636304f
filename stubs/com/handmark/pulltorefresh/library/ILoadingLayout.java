// Stand-in for handmark pull-to-refresh's ILoadingLayout, written for this project: the texts a
// pull indicator shows (while pulling, once far enough to release, while refreshing, and the time
// of the last update under them).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
