// Stand-in for top.jaylin.mvparch (not served): the MVP base classes and loggers the custom-watermark screens build on.
package top.jaylin.mvparch;

import android.content.Context;

/** The view side of a presenter: it receives the loaded data or the failure, and shows or hides its loading state. */
public interface BaseMvpView<DATA> {
    Context getContext();

    void onDataLoadSuccess(DATA data, boolean isReload);

    void onDataLoadFailed(Throwable throwable, boolean isReload);

    void showLoadingView();

    void hideLoadingView();
}
