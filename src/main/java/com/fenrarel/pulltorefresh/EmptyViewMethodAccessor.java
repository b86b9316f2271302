/*
 * Lets callers hand an implementing class a View through two separate setters.
 */
package com.fenrarel.pulltorefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);

}
