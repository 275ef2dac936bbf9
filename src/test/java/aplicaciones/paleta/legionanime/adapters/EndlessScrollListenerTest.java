package aplicaciones.paleta.legionanime.adapters;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import aplicaciones.paleta.legionanime.cli.PhoneHost;
import org.robolectric.RuntimeEnvironment;

/** Paging of the lists: the next page is asked once per new batch of items, counted in grid rows. */
@RunWith(PhoneHost.class)
public class EndlessScrollListenerTest {

    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
            return new RecyclerView.ViewHolder(new android.view.View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void asksEachPageOnceAndStartsOverWhenTheListShrinks() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager grid = new GridLayoutManager(list.getContext(), 3);
        Items items = new Items();
        list.setLayoutManager(grid);
        list.setAdapter(items);
        final List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(grid) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }
        };

        items.count = 12; // fewer than 5 rows of 3 past the last visible item
        listener.onScrolled(list, 0, 10);
        listener.onScrolled(list, 0, 10); // still loading: no second request
        items.count = 13;
        listener.onScrolled(list, 0, 10);
        items.count = 6; // a refresh: back to the first page
        listener.onScrolled(list, 0, 10);
        items.count = 9;
        listener.onScrolled(list, 0, 10);

        assertEquals(List.of(1, 2, 1), pages);
    }
}
