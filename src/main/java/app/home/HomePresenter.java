package app.home;

import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

import view.HomeView;

public class HomePresenter
{
    private HomeView view;

    public HomePresenter(HomeView view) {
        this.view = view;
    } // HomePresenter(HomeView)

    /**
     * Loads the first three items on a worker thread and hands the result to the view on the handler's thread.
     */
    public void loadRecentItems(Handler handler) {
        // The query runs off the handler's thread. The view is touched only inside handler.post,
        // so it is always called on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List list = VideoEditorApplication.getInstance().getDataHelper().queryItems(0, 3);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HomePresenter.this.view.onItemsLoaded(list);
                        }
                    });
                    // Logged after posting, so the view may already have received the list.
                    LogUtil.d("HomePresenter", "" + list.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On any failure the view gets null instead of a list, so
                            // onItemsLoaded must accept null.
                            HomePresenter.this.view.onItemsLoaded(null);
                        }
                    });
                }
            }
        }).start();
    } // loadRecentItems(Handler)
} // HomePresenter
