/*
 * Presents the anime search filters in a bottom sheet that opens expanded at full screen height: a
 * search box with suggestions, plus spinners for genre, excluded genre, season, year, status,
 * type, order, letter and studio. onCreateDialog builds the view, loads theme colors and option
 * lists, takes its starting state from arguments or from saved filters, and then fills the
 * spinners with that state. Spinner callbacks write each choice into fields. Pressing filter sends
 * those fields as twelve strings to the parent fragment's OnFilterListener, while clear resets
 * every field and rebuilds the spinners.
 */
package app.anime.detail;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import aplicaciones.paleta.legionanime.adapters.MultiChoiceSpinnerAdapter;
import aplicaciones.paleta.legionanime.adapters.MultiSpinnerAdapter;
import aplicaciones.paleta.legionanime.adapters.SingleSpinnerAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AnimeTitles;
import app.util.AppUtils;
import app.util.AppPreferences;
import app.util.NetworkChecker;
import app.util.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * The parent fragment must implement OnFilterListener. The spinner and editor listener interfaces
 * route every widget callback back into this one object.
 */
public class SearchFilterSheet extends BottomSheetDialogFragment implements View.OnClickListener, MultiChoiceSpinnerAdapter.OnMultiChoiceSelectedListener,
        MultiSpinnerAdapter.OnMultiSelectListener, SingleSpinnerAdapter.OnSingleSelectListener, TextView.OnEditorActionListener {
    private AutoCompleteTextView searchText;
    private Context context;
    private View rootView;
    private Button clearButton;
    private Button filterButton;
    private MultiChoiceSpinnerAdapter genreSpinner;
    private MultiChoiceSpinnerAdapter notGenreSpinner;
    private MultiChoiceSpinnerAdapter seasonSpinner;
    private MultiSpinnerAdapter yearSpinner;
    private MultiChoiceSpinnerAdapter statusSpinner;
    private MultiChoiceSpinnerAdapter typeSpinner;
    private SingleSpinnerAdapter orderSpinner;
    private SingleSpinnerAdapter letterSpinner;
    private SingleSpinnerAdapter studioSpinner;
    private List<String> genreOptions;
    private List<String> notGenreOptions;
    private List<String> seasonOptions;
    private List<String> yearOptions;
    private List<String> statusOptions;
    private List<String> orderOptions;
    private List<String> typeOptions;
    private List<String> letterOptions;
    private List<String> studioOptions;
    private List<String> studioCodes;
    private OnFilterListener filterListener;
    private AppPreferences searchHelper;
    private NetworkChecker optionsHelper;
    /**
     * offset, pageSize and orderBy start at 0, 24 and 3. Clear restores orderBy to 3, and offset
     * is set to 0 again before every send.
     */
    private int offset = 0;
    private int orderBy = 3;
    private int pageSize = 24;
    /**
     * Each last* field ends equal to its current counterpart after every selection callback, and
     * it is reset together with that counterpart on clear.
     */
    private int lastOrderBy = 3;
    private int letterIndex = 0;
    private int lastLetterIndex = 0;
    private int studioIndex = 0;
    private int lastStudioIndex = 0;
    private BottomSheetBehavior sheetBehavior;
    private String season = "";
    private String genre = "";
    private String notGenre = "";
    private String year = "";
    private String status = "";
    private String type = "";
    private String query = "";
    private String lastSeason = "";
    private String lastGenre = "";
    private String lastNotGenre = "";
    private String lastYear = "";
    private String lastStatus = "";
    private String lastType = "";
    private ArrayList<Integer> colors = new ArrayList();
    /**
     * colorMode picks which theme color set is read, and colorCount bounds the read loop. A
     * from_fragment argument changes them to 6 and 5 before bindViews uses them.
     */
    private int colorMode = 2;
    private int colorCount = 6;
    /**
     * Indexes into colors for the sheet background and for the button tint used by applyColors.
     */
    private int bgColorIndex = 0;
    private int buttonColorIndex = 2;

    private void bindViews(View view) {
        clearButton = (Button) view.findViewById(aplicaciones.paleta.legionanime.R.id.bn_clear);
        filterButton = (Button) view.findViewById(aplicaciones.paleta.legionanime.R.id.bn_filter);
        List<String> yearList = new ArrayList();
        Calendar cal = Calendar.getInstance();
        // Years run from the current year down to 1981 inclusive, newest first. With the clock in
        // year N, the list holds N - 1980 entries.
        for (int year = cal.get(Calendar.YEAR); year >= 1981; year--) {
            yearList.add(String.valueOf(year));
        }
        this.yearOptions = yearList;
        this.statusOptions = Arrays.asList("En emisión", "Finalizado", "Próximamente");
        String plus = this.searchHelper.getFieldF(this.context);
        ArrayList<String> session = this.searchHelper.getSessionInfo(this.context);
        // The fourth type option is offered only when the first session entry parses to a non-zero
        // number and the field preference equals "1". A non-numeric first entry makes parseInt
        // throw.
        if (Integer.parseInt((String) session.get(0)) == 0 || !plus.equals("1")) {
            this.typeOptions = Arrays.asList("Anime", "OVA", "Película");
        } else {
            this.typeOptions = Arrays.asList("Anime", "OVA", "Película", "Pro");
        }
        this.orderOptions = Arrays.asList("Fecha (Menor a Mayor)", "Recientemente vistos por otros", "Fecha (Mayor a Menor)", "A-Z", "Más Visitado", "Z-A", "Mejor Calificación", "Peor Calificación", "Últimos Agregados en app", "Primeros Agregados en app");
        this.letterOptions = Arrays.asList("Todas", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".");
        // Each studio entry is split on "--": the part before it is shown in the spinner, and the
        // part after it is the code that getStudioCode sends. For "Name--7", the spinner shows
        // Name and 7 is sent. Both lists share the same indexes.
        this.studioCodes = DialogFactory.getStudioCodes(this.context);
        List<String> newList = new ArrayList();
        for (int i = 0; i < this.studioCodes.size(); i++) {
            newList.add(this.studioCodes.get(i).split("--")[0]);
        }
        this.studioOptions = newList;
        this.genreSpinner = (MultiChoiceSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ms_genre);
        this.notGenreSpinner = (MultiChoiceSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ms_not_genre);
        this.seasonSpinner = (MultiChoiceSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ms_season);
        this.yearSpinner = (MultiSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ms_year);
        this.statusSpinner = (MultiChoiceSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ms_status);
        this.typeSpinner = (MultiChoiceSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ms_type);
        this.orderSpinner = (SingleSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ss_orderby);
        this.letterSpinner = (SingleSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ss_letter);
        this.studioSpinner = (SingleSpinnerAdapter) view.findViewById(aplicaciones.paleta.legionanime.R.id.ss_studio);
        // Reads theme colors 1 to colorCount - 1. The default colorCount of 6 gives five entries
        // at indexes 0 to 4, and the from_fragment value of 5 gives four.
        for (int i2 = 1; i2 < this.colorCount; i2++) {
            this.colors.add(Integer.valueOf(this.searchHelper.getThemeColorPref(this.context, i2, this.colorMode)));
        }
    }


    private SearchView searchView;

    private void onSearchToggle(boolean searchToggle) {
    }

    private void setupSearch(View rootView) {
        // requireNonNull throws if the sheet is no longer attached to an activity.
        SearchManager searchManager = (SearchManager) Objects.requireNonNull(getActivity()).getSystemService(Context.SEARCH_SERVICE);
        searchView = rootView.findViewById(aplicaciones.paleta.legionanime.R.id.editTextSearch);
        // This is the SearchView's inner text field. The same view is fetched again below as
        // searchAutoComplete, so both names refer to one widget.
        searchText = searchView.findViewById(io.bravovia.R.id.search_src_text);
        searchText.setOnEditorActionListener(this);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        searchView.setIconifiedByDefault(false);
        searchView.setOnClickListener(view -> {
            searchView.setIconified(false);
        });
        searchView.setQueryHint("Buscar anime");
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(io.bravovia.R.id.search_src_text);
        searchAutoComplete.setDropDownBackgroundResource(android.R.color.background_light);

        // -999999 marks a theme color that was not set
        final int[] mBackgroundColor = {-999999};
        final int[] mTextColor = {-999999};
        String[] array = AnimeTitles.loadDefaultTips(getContext());
        // The colors live in one-element arrays so the anonymous adapter can overwrite them. Each
        // getView call reads color set 10 again, using slot 2 for the text and slot 1 for the
        // background, and leaves a color untouched while it holds the sentinel.
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), aplicaciones.paleta.legionanime.R.layout.my_search_view, aplicaciones.paleta.legionanime.R.id.item, array) {
            @NonNull
            @Override
            public View getView(int i, View convertView, @NonNull ViewGroup parent) {
                AppPreferences helper = new AppPreferences();
                mBackgroundColor[0] = helper.getThemeColorPref(context, 1, 10);
                mTextColor[0] = helper.getThemeColorPref(context, 2, 10);

                View v = super.getView(i, convertView, parent);
                TextView name = v.findViewById(aplicaciones.paleta.legionanime.R.id.item);
                if (mTextColor[0] != -999999) {
                    name.setTextColor(mTextColor[0]);
                }
                if (mBackgroundColor[0] != -999999) {
                    name.setBackgroundColor(mBackgroundColor[0]);
                }

                return v;
            }
        };
        searchAutoComplete.setAdapter(arrayAdapter);

        // Each layout of the anchor view resets the drop-down width to the screen width minus 32
        // pixels, for example 1048 on a screen 1080 pixels wide.
        View parent = searchView.findViewById(searchText.getDropDownAnchor());
        if (parent != null) {
            parent.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> {
                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                int deviceWidth = displayMetrics.widthPixels;
                searchText.setDropDownWidth(deviceWidth - 50 + 18);
            });
        }

        // Picking a suggestion only fills the box and hides the keyboard. The query field is taken
        // from the box when filter is pressed.
        searchAutoComplete.setOnItemClickListener((adapterView, view, i, l) -> {
            String queryString = (String) adapterView.getItemAtPosition(i);
            searchAutoComplete.setText(queryString);
            String query = searchText.getText().toString().trim();
            hideKeyboard();
        });

        // On the Done action, stores the trimmed text as the query. Returning true for every
        // action consumes it, so no default handling follows.
        searchAutoComplete.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                query = searchText.getText().toString().trim();
                searchText.dismissDropDown();
                hideKeyboard();
            }
            return true;
        });

        searchView.setOnSearchClickListener(v -> onSearchToggle(false));
        // Returning false lets the SearchView run its default close handling.
        searchView.setOnCloseListener(() -> {
            onSearchToggle(true);
            return false;
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    /**
     * The genre list depends on the family-friendly preference, while the excluded-genre list
     * always holds all genres. Each spinner gets its default label and the current field value, so
     * calling this again after the fields change, as clear does, makes the spinners show the new
     * state.
     */
    private void populateAdapters() {
        genreOptions = DialogFactory.getGenreList(this.searchHelper.isFamilyFriendly(this.context));
        this.notGenreOptions = DialogFactory.getAllGenres();
        this.seasonOptions = DialogFactory.getSeasons();

        genreSpinner.setData(genreOptions, "Todos", genreSpinner, this, 1, this.genre);
        this.notGenreSpinner.setData(this.notGenreOptions, "Ninguno", this.notGenreSpinner, this, 1, this.notGenre);
        this.seasonSpinner.setData(this.seasonOptions, "Todas", this.seasonSpinner, this, 0, this.season);
        this.yearSpinner.setData(this.yearOptions, "Todos", this, this.year);
        this.statusSpinner.setData(this.statusOptions, "Todos", this.statusSpinner, this, 0, this.status);
        this.typeSpinner.setData(this.typeOptions, "Todos", this.typeSpinner, this, 0, this.type);
        this.orderSpinner.setData(this.orderOptions, "Por defecto", this.orderSpinner, this, this.orderBy);
        this.letterSpinner.setData(this.letterOptions, "Todas", this.letterSpinner, this, this.letterIndex);
        this.studioSpinner.setData(this.studioOptions, "Todos", this.studioSpinner, this, this.studioIndex);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clear resets the state and the spinners, but it neither notifies the listener nor
            // closes the sheet.
            case aplicaciones.paleta.legionanime.R.id.bn_clear:
                applyFilters(0);
                return;
            case aplicaciones.paleta.legionanime.R.id.bn_filter:
                // The query is read from the box here, so text typed without pressing a keyboard
                // action is still sent. When offline, applyFilters shows a message and the sheet
                // stays open.
                query = searchText.getText().toString().trim();
                applyFilters(1);
                if (optionsHelper.isConnected(context)) dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent fragment leaves filterListener null, because casting null succeeds;
        // applyFilters then skips the callback.
        setFilterListener(getParentFragment());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        rootView = View.inflate(getContext(), aplicaciones.paleta.legionanime.R.layout.bottom_search_sheet, null);
        context = getContext();
        searchHelper = new AppPreferences();
        AppUtils helper = new AppUtils(context);
        optionsHelper = new NetworkChecker();
        LinearLayout layout = rootView.findViewById(aplicaciones.paleta.legionanime.R.id.general_bg);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // The content layout gets the full display height, and onStart expands the sheet, so it
        // opens covering the screen.
        params.height = getScreenHeight();
        layout.setLayoutParams(params);
        dialog.setContentView(rootView);
        // Must follow setContentView, because the behavior is taken from the container that now
        // holds rootView.
        sheetBehavior = BottomSheetBehavior.from((View) rootView.getParent());

        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("from_fragment")) {
            String from = extras.getString("from_fragment");
            colorMode = 6;
            colorCount = 5;
        }

        // Order matters here. bindViews reads colorMode and colorCount set above and creates the
        // buttons and option lists. bindClickListeners and applyColors need those buttons and
        // colors. populateAdapters has to wait until the starting state below is set.
        setupSearch(rootView);
        bindViews(rootView);

        bindClickListeners();

        applyColors(0, true);

        ArrayList<String> string = new ArrayList();

        String pathURL = "";
        boolean hasSearch = false;

        // Only the first non-empty source applies: a search argument, then genre, then studio. The
        // saved filters are used only when none of these is present and getHasSearch is 1.
        if (extras != null && !TextUtils.isEmpty(extras.getString("search"))) {
            query = extras.getString("search");
        } else if (extras != null && !TextUtils.isEmpty(extras.getString("genre"))) {
            genre = extras.getString("genre");
        } else if (extras != null && !TextUtils.isEmpty(extras.getString("studio"))) {
            studioIndex = DialogFactory.findStudioIndex(extras.getString("studio"), studioCodes);
        } else if (this.searchHelper.getHasSearch(context) == 1) {
            hasSearch = true;
            // The saved list is read by position: 0 order, 1 genre, 2 year, 3 type, 4 status, 5
            // query, 6 page size, 7 offset, 8 path, 9 letter, 10 season, 11 excluded genre, 12
            // studio. It needs at least 13 entries, and the numeric ones must parse.
            string = this.searchHelper.getPrevFilters(context);
            orderBy = Integer.parseInt(string.get(0));
            genre = string.get(1);
            year = string.get(2);
            status = string.get(4);
            type = string.get(3);
            query = string.get(5);
            pageSize = Integer.parseInt(string.get(6));
            int lastOffset = Integer.parseInt(string.get(7));
            pathURL = string.get(8);
            letterIndex = Integer.parseInt(string.get(9));
            studioIndex = Integer.parseInt(string.get(12));
            season = string.get(10);
            notGenre = string.get(11);

        }
        populateAdapters();

        if ((hasSearch || offset != 0 || orderBy != 3 || pageSize != 24 || !TextUtils.isEmpty(query) || !TextUtils.isEmpty(genre) || !TextUtils.isEmpty(notGenre) || !TextUtils.isEmpty(season) || !TextUtils.isEmpty(year) || !TextUtils.isEmpty(status) || !TextUtils.isEmpty(type) || letterIndex != 0 || studioIndex != 0)) {
        }
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps applyFilters from calling a parent the sheet is no longer
        // attached to.
        filterListener = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Actions other than search or unspecified return false, so the view applies its own
        // handling. Any exception while reading the text also returns false.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_UNSPECIFIED) {
            return false;
        } else {
            try {
                query = searchText.getText().toString().trim();
                searchText.dismissDropDown();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // sheetBehavior is set in onCreateDialog, which runs before onStart.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
    }

    public void setFilterListener(Fragment frag) {
        try {
            this.filterListener = (OnFilterListener) frag;
        } catch (ClassCastException e) {
            // Rethrown with the fragment's description so the failing parent can be identified.
            throw new ClassCastException(frag.toString() + " must implement OnPlayerSelectionSetListener");
        }
    }

    /**
     * Mode 0 resets every current and last* field to its default, empties the box and rebuilds the
     * spinners. offset returns to 0 in every mode, and only mode 1 can reach the listener, and
     * then only when connected.
     */
    private void applyFilters(int filter) {
        ArrayList<String> filters;
        ArrayList<String> filters2 = new ArrayList();
        if (filter == 0) {
            query = "";
            this.genre = "";
            this.notGenre = "";
            this.season = "";
            this.year = "";
            status = "";
            type = "";
            orderBy = 3;
            letterIndex = 0;
            this.studioIndex = 0;
            this.lastSeason = "";
            this.lastGenre = "";
            this.lastNotGenre = "";
            this.lastYear = "";
            this.lastStatus = "";
            this.lastType = "";
            this.lastOrderBy = 3;
            this.lastLetterIndex = 0;
            this.lastStudioIndex = 0;
            searchText.setText("");

            populateAdapters();
        }
        offset = 0;
        if (filter != 1) {
        } else if (optionsHelper.isConnected(context)) {
            if (filterListener != null) {
                // The twelve strings follow this order: offset, page size, order, genre, year,
                // type, status, letter index, query, season, excluded genre, studio code. A
                // listener must read them by these positions, which differ from the saved-filter
                // order read in onCreateDialog.
                String[] items = {String.valueOf(offset), String.valueOf(pageSize), String.valueOf(orderBy), genre, year, type, status, String.valueOf(letterIndex), query, season, notGenre, getStudioCode(studioIndex)};
                filters = new ArrayList(Arrays.asList(items));
                filterListener.onFiltersApplied(filters);
            }
            dismiss();
        } else {
            // When offline, nothing is sent and the sheet stays open.
            Toast.makeText(context, aplicaciones.paleta.legionanime.R.string.msg_has_not_internet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Slots holding the sentinel are left alone unless mode is 1, which applies resource defaults;
     * onCreateDialog passes 0. The Integer from the list is unboxed for the comparison, so the
     * values compare numerically.
     */
    private void applyColors(int mode, boolean setTheme) {
        LinearLayout layout = this.rootView.findViewById(aplicaciones.paleta.legionanime.R.id.general_bg);
        int mainBackground;
        if (this.colors.get(this.bgColorIndex) != -999999) {
            mainBackground = this.colors.get(0).intValue();
            layout.setBackgroundColor(mainBackground);
        } else if (mode != 1 || this.colors.get(0).intValue() != -999999) {
        } else {
            layout.setBackgroundColor(getResources().getColor(aplicaciones.paleta.legionanime.R.color.colorPeriwinkleGray));
        }

        if (colors.get(buttonColorIndex) != -999999) {
            int text = colors.get(buttonColorIndex).intValue();
            // SRC_ATOP keeps each button's shape and alpha and paints the theme color over it. The
            // filter goes on the drawable that getCurrent returns, which for a state-list
            // background is the one for the present state.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(text, PorterDuff.Mode.SRC_ATOP);

            Drawable background = clearButton.getBackground();
            background = background.getCurrent();
            background.setColorFilter(filter);
            background = filterButton.getBackground();
            background = background.getCurrent();
            background.setColorFilter(filter);
        } else if (mode != 1 || this.colors.get(4).intValue() != -999999) {
        } else {
            clearButton.setBackground(getResources().getDrawable(aplicaciones.paleta.legionanime.R.drawable.button_tag_with_state));
            filterButton.setBackground(getResources().getDrawable(aplicaciones.paleta.legionanime.R.drawable.button_tag_with_state));
        }

    }

    public static int getScreenHeight() {
        // Uses the system resources, so the result is the height of the whole display in pixels,
        // independent of this fragment's context.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onSelectionChanged(boolean[] selected, View view, String value) {
        switch (view.getId()) {
            case aplicaciones.paleta.legionanime.R.id.ms_genre:
                genre = value;
                if (!this.lastGenre.equals(value)) {
                    this.lastGenre = genre;
                    return;
                }
                return;
            case aplicaciones.paleta.legionanime.R.id.ms_not_genre:
                notGenre = value;
                if (!this.lastNotGenre.equals(value)) {
                    this.lastNotGenre = notGenre;
                    return;
                }
                return;

            case aplicaciones.paleta.legionanime.R.id.ms_season:
                season = value;
                if (!this.lastSeason.equals(value)) {
                    this.lastSeason = season;
                    return;
                }
                return;
            case aplicaciones.paleta.legionanime.R.id.ms_status:
                status = value;
                if (!this.lastStatus.equals(value)) {
                    this.lastStatus = status;
                    return;
                }
                return;

            case aplicaciones.paleta.legionanime.R.id.ms_type:
                type = value;
                if (!this.lastType.equals(value)) {
                    this.lastType = type;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void bindClickListeners() {
        clearButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    /**
     * Returns the code after "--" for the studio at index, or "0" when the entry is empty or has
     * no separator. An index outside studioCodes throws.
     */
    private String getStudioCode(int index) {
        String entry = studioCodes.get(index);
        if (TextUtils.isEmpty(entry) || !entry.contains("--")) {
            return "0";
        } else {
            return entry.split("--")[1];
        }
    }

    @Override
    public void onSelectionChanged(boolean[] selected, String year) {
        this.year = year;
        if (!this.lastYear.equals(year)) {
            this.lastYear = this.year;
        }
    }

    @Override
    public void onItemPicked(int id, View view) {
        switch (view.getId()) {
            case aplicaciones.paleta.legionanime.R.id.ss_letter:
                this.letterIndex = id;
                if (this.lastLetterIndex != id) {
                    this.lastLetterIndex = id;
                    break;
                }
                break;
            case aplicaciones.paleta.legionanime.R.id.ss_orderby:
                orderBy = id;
                if (this.lastOrderBy != id) {
                    this.lastOrderBy = id;
                    break;
                }
                break;
            case aplicaciones.paleta.legionanime.R.id.ss_studio:
                studioIndex = id;
                if (this.lastStudioIndex != id) {
                    this.lastStudioIndex = id;
                    break;
                }
                break;
            default:
                return;
        }
    }
    /**
     * Implemented by the parent fragment. It receives the twelve filter strings in the order built
     * by applyFilters.
     */
    public interface OnFilterListener {
        void onFiltersApplied(ArrayList<String> filters);
    }
}
