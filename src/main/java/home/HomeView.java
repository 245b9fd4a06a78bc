package home;

import java.util.List;

import app.draft.DraftBoxEntity;

/**
 * The legacy home screen as HomePresenter drives it: it shows the latest drafts (null or empty
 * when there are none or loading failed).
 */
public interface HomeView {

    void showDraftList(List<DraftBoxEntity> draftList);
}
