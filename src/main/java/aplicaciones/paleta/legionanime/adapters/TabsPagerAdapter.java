/*
 * Pager adapter with five tabs. Each tab is a FavoritesFragment built from the same filter, mode,
 * id, list type and show-all flag, with the tab position telling the fragment which list to show.
 */
package aplicaciones.paleta.legionanime.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.FavoritesFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    int mode = 0;
    String filterText;
    String listType = "";
    int id = 0;
    boolean showAll = false;
    /**
     * The order of the titles defines the position handed to each fragment.
     */
    private String pageTitles[] = new String[]{"Favoritos", "Siguiendo", "Ver Luego", "Terminados", "\u00daltimos 30 vistos"};

    public TabsPagerAdapter(FragmentManager fm, String filterText, int pagerMode, int id, String listType, boolean showAll) {
        super(fm);
        this.mode = pagerMode;
        this.filterText = filterText;
        this.id = id;
        this.listType = listType;
        this.showAll = showAll;
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is 5, so the pager only asks for positions 0 to 4 and the null branch is never
        // reached.
        if (position < 5)
            return FavoritesFragment.newInstance(filterText, mode, position, id, listType, showAll);
        else
            return null;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

}
