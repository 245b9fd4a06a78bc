// Stand-in for top.jaylin.mvparch (not served): the MVP base classes and loggers the custom-watermark screens build on.
package top.jaylin.mvparch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds its view (weakly, so a finished screen is not kept) and the subscriptions of its work,
 * loads data off the main thread and hands the result or the failure to the view on the main
 * thread.
 */
public abstract class BasePresenter<VIEW extends BaseMvpView<DATA>, DATA> {
    private final WeakReference<VIEW> viewRef;
    private final List<Disposable> disposables = new ArrayList<>();

    public BasePresenter(VIEW view) {
        this.viewRef = new WeakReference<>(view);
    }

    /** The view, or null once it is gone. */
    public VIEW getMvpView() {
        return viewRef.get();
    }

    /** Keeps a subscription so that release() can end it. */
    public void addDisposables(Disposable disposable) {
        synchronized (disposables) {
            disposables.add(disposable);
        }
    }

    /** The loading work, run on a background thread with the params given to loadData. */
    protected abstract DATA execution(Object... params);

    public void loadData(final boolean isReload, final Object... params) {
        VIEW view = getMvpView();
        if (view != null) {
            view.showLoadingView();
        }
        addDisposables(Observable.fromCallable(() -> execution(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    VIEW v = getMvpView();
                    if (v != null) {
                        v.hideLoadingView();
                        v.onDataLoadSuccess(data, isReload);
                    }
                }, error -> {
                    VIEW v = getMvpView();
                    if (v != null) {
                        v.hideLoadingView();
                        v.onDataLoadFailed(error, isReload);
                    }
                }));
    }

    /** Ends every subscription still running; their results no longer reach the view. */
    public void release() {
        synchronized (disposables) {
            for (Disposable disposable : disposables) {
                disposable.dispose();
            }
            disposables.clear();
        }
    }
}
