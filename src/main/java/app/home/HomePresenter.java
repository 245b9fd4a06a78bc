package app.home;

import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;

import java.util.List;

import home.HomeView;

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
                    List list = VideoEditorApplication.getInstance().getDraftBoxManager().listDrafts(0, 3);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HomePresenter.this.view.showDraftList(list);
                        }
                    });
                    // Logged after posting, so the view may already have received the list.
                    Logger.debug("HomePresenter", "" + list.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On any failure the view gets null instead of a list, so
                            // showDraftList must accept null.
                            HomePresenter.this.view.showDraftList(null);
                        }
                    });
                }
            }
        }).start();
    } // loadRecentItems(Handler)

    public void loadHomeData(Handler handler) {
        loadRecentItems(handler);
    }
}
