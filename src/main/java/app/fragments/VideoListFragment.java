/*
 * Lists .mp4 videos found on device storage in a RecyclerView and lets the user play, open
 * externally or delete them. scanStorageFolders picks folders from the storage preference and
 * starts one FindVideosTask per folder. Each task walks its folder recursively in the background,
 * buffers matches through a TitleListener, and on the main thread merges them into videos, sorts
 * them by name and rebuilds the adapter. onResume scans when the list is empty and, after the
 * settings screen, reapplies colors, background, margin and storage location. Deletion takes two
 * steps: scanFile records the file and position, and onResult with flag 1 removes it.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicaciones.paleta.legionanime.R;
import aplicaciones.paleta.legionanime.activities.ui.ExoPlayerActivity;
import aplicaciones.paleta.legionanime.activities.ui.SettingsActivity;
import aplicaciones.paleta.legionanime.adapters.VideoListAdapter;
import aplicaciones.paleta.legionanime.models.StringPair;

import app.dialog.DialogHelper;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.StorageInfo;
import app.util.DialogFactory;
import e.a.a.listener.ImageCallback;
import e.a.a.listener.TitleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lista de videos descargados
 */
public class VideoListFragment extends Fragment implements ImageCallback {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout backgroundLayout;
    private Context context;
    private AppPreferences prefs;
    private AppUtils storageHelper;
    private AdManager layoutHelper;
    /**
     * Three theme colors read from preference slots 1 to 3; index 0 is also the background color,
     * and -999999 there is treated as no custom color.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * Backing list for the adapter; each StringPair holds the file name in first and the absolute
     * path in second.
     */
    private List<StringPair> videos;
    private VideoListAdapter adapter;
    /**
     * Set when the settings screen is opened from the menu, so the next onResume compares stored
     * preferences with the cached values below and then clears it.
     */
    private boolean settingsChanged = false;
    /**
     * Cached background mode, where 1 means an image at backgroundPath.
     */
    private int backgroundMode = 0;
    private String backgroundPath = "";
    private boolean sortAscending = true;
    private int layoutMode = 0;
    /**
     * Storage preference used by the last scan; onResume rescans when the stored preference
     * differs from it.
     */
    int storageMode = 0;
    /**
     * Together with deletePosition, holds the video awaiting delete confirmation; a position of -1
     * means none is pending.
     */
    private File pendingFile = null;
    private int deletePosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the list, cached settings and any pending delete across
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    //Menú opciones
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.order_and_paint, menu);
    }

    //Elemento de menú seleccionado
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Si es preferencia de menú activar señal de cambios de configuración
        settingsChanged = false;
        // Every menu choice first clears settingsChanged; only the paint item sets it again.
        switch (item.getItemId()) {
            case R.id.order:
                // The new order is saved before rescanning because onRefresh reads the order from
                // preferences, not from sortAscending.
                sortAscending = !sortAscending;
                prefs.setOrderMyVideos(context, sortAscending);
                storageHelper = new AppUtils(context);
                if (!storageHelper.hasStoragePermission(context))
                    showPermissionDialog();
                else {
                    // A new list is needed because onRefresh appends to videos; reusing it would
                    // add every entry a second time.
                    videos = new ArrayList<StringPair>();
                    scanStorageFolders();
                }
                break;
            case R.id.paint:
                settingsChanged = true;
                Intent i2 = new Intent(getActivity(),
                        SettingsActivity.class);
                // Section 9 is passed to SettingsActivity, and returning true skips the superclass
                // handling.
                i2.putExtra("section", 9);
                getActivity().startActivity(i2);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Crea vista de la lista de videos
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_myvideos, container, false);
        context = getContext();
        prefs = new AppPreferences();
        layoutHelper = new AdManager(context);
        storageHelper = new AppUtils(context);
        sortAscending = prefs.isOrderMyVideos(context);
        videos = new ArrayList<StringPair>();
        backgroundMode = prefs.getGeneralImg(context);
        backgroundPath = prefs.getLastImage(context);
        // Must run before applyBackground, which reads colors.get(0); colors stays empty until
        // loadSettings fills it.
        loadSettings(rootView);
        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.recyclerView);
        backgroundLayout = (LinearLayout) rootView.findViewById(R.id.general_bg);
        // Origin 0: when the first color is unset, the layout keeps its own background.
        applyBackground(0, true);
        return rootView;
    }


    //Al reanudar fragmento
    @Override
    public void onResume() {
        storageHelper = new AppUtils(context);
        // Without permission only the dialog is shown; a scan runs when permission exists and the
        // list is empty, as on the first resume.
        if (!storageHelper.hasStoragePermission(context))
            showPermissionDialog();
        else if (videos == null || videos.size() == 0)
            scanStorageFolders();
        if (settingsChanged) {
            boolean updateTheme = false;
            boolean updateBackground = false;
            // Each color slot is read again; any change marks the theme for update, and a change
            // in slot 1 also means the background color must be redrawn.
            for (int i = 1; i <= 3; i++) {
                if (colors.get(i - 1) != prefs.getThemeColorPref(context, i,
                        8)) {
                    colors.set(i - 1, prefs.getThemeColorPref(context, i, 8));
                    if (i - 1 < 3)
                        updateTheme = true;
                    if (i - 1 == 0)
                        updateBackground = true;
                }
            }
            // The background is redrawn when the mode changed, or when it stayed at image mode 1
            // and the stored image path differs from the cached one.
            if (backgroundMode == prefs.getGeneralImg(context)) {
                if (backgroundMode == 1 && backgroundMode == prefs.getGeneralImg(context)) {
                    if (!backgroundPath.equals(prefs.getLastImage(context)))
                        updateBackground = true;
                }
            } else updateBackground = true;
            if (updateBackground == true) {
                // Origin 1 lets an unset color fall back to white instead of keeping the previous
                // color.
                applyBackground(1, false);
            }
            if (layoutMode != prefs.getSeparationScreen(context)) {
                layoutMode = prefs.getSeparationScreen(context);
                layoutHelper.applyTopMargin(recyclerView, 1, true);
            }
            if (updateTheme && adapter != null) {
                // The adapter exists only after a scan has finished, hence the null check.
                adapter.loadColors();
                adapter.notifyDataSetChanged();
            }
            // A changed storage location discards the list and rescans; storageMode itself is
            // updated inside scanStorageFolders.
            if (storageMode != prefs.getFormatType(context, 6)) {
                videos = new ArrayList<StringPair>();
                scanStorageFolders();
            }
            settingsChanged = false;
        }
        super.onResume();
    }

    //Abrir reproducto MX Player
    private void playInMxPlayer(String path) {
        // Tries one player package and then a second; startActivity throws when a package is
        // absent, and if both fail the dialog offers to open the store listing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setDataAndType(Uri.parse(path), "video/mp4");
            startActivity(intent);
        } catch (Exception ignored) {
            try {
                intent.setPackage("com.mxtech.videoplayer.pro");
                intent.setDataAndType(Uri.parse(path), "video/mp4");
                startActivity(intent);
            } catch (Exception ignored2) {
                AlertDialog.Builder dialog = DialogFactory.createDialogBuilder(context);
                dialog.setPositiveButton(R.string.ok, (d, s) -> {
                    storageHelper.openVideoPlayerInMarket(context);
                    d.cancel();
                });
                dialog.setNegativeButton(R.string.cancel, (d, s) -> d.cancel());
                dialog.setTitle("Upps");
                dialog.setMessage("Parece ser no tienes instalado Reproducto MX,¿ deseas instalarlo ?");
                dialog.create().show();
            }
        }
    }

    //Lanzar selector de app de reproducción de videos
    private void openWithChooser(String path) {
        try {
            Uri videoURI;
            // From API 24 the path string is parsed as a URI directly; on older versions a file
            // URI is built from the path.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                videoURI = Uri.parse(path);
            else
                videoURI = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
            intent.setDataAndType(videoURI, "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A chooser is shown even when a default app exists; any exception only produces a
            // toast.
            startActivity(Intent.createChooser(intent, "Elija app de reproducción preferida"));
        } catch (Exception e) {
            Toast.makeText(context, "No se encontró app de reproducción externa, se recomienda instalar una como Reproductor MX ", Toast.LENGTH_LONG).show();
        }
    }


    //Reproducir video en el reproductor interno
    private void playInExoPlayer(String path) {
        try {
            Intent intent = new Intent(getActivity(),
                    ExoPlayerActivity.class);
            // The internal player receives the path as "url" plus the "custom" flag; exceptions
            // are swallowed, so a failed launch does nothing.
            intent.putExtra("url", path);
            intent.putExtra("custom", true);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    //Borrar video seleccionado
    private void deleteSelectedVideo() {
        // Runs only when a position was recorded and the file still exists; the row is removed
        // from the adapter even if delete() returns false, and both pending fields are then reset.
        if (deletePosition >= 0) {
            if (pendingFile != null && pendingFile.exists()) {
                if (pendingFile.delete())
                    Toast.makeText(context, "Video ha sido eliminado", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "No fue posible eliminar el vídeo", Toast.LENGTH_LONG).show();
                adapter.removeItem(deletePosition);
                pendingFile = null;
                deletePosition = -1;
            }
        }
    }

    //Cargar configuración de visualización
    private void loadSettings(View view) {
        layoutHelper.applyTopMargin(recyclerView, 1, false);
        //Colores personalizados
        colors.clear();
        for (int i = 1; i <= 3; i++) {
            // Slots 1 to 3 map to indices 0 to 2 of colors, read with the same argument 8 that
            // onResume uses for its comparison.
            colors.add(prefs.getThemeColorPref(context, i, 8));
        }
        layoutMode = prefs.getSeparationScreen(context);
    }

    //Mostrar cuadro de diálogo de permisos al usuario
    private void showPermissionDialog() {
        AlertDialog.Builder builder = DialogFactory.createDialogBuilder(context);
        builder.setTitle("");
        // Request code 2; the permission result goes to the activity, and a later onResume scans
        // once permission is granted.
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            if (getActivity() != null) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        2);
            }
        });
        builder.setMessage(
                "Cuando haya autorizado el permiso de multimedia la app podrá reconocer la ubicación de los vídeos, gracias por su comprensión");
        builder.create().show();
    }

    //Resultado del diálogo de confirmación
    @Override
    public void onResult(int buttofFlag, String screenName) {
        // Flag 1 is the positive button; any other flag leaves the pending file in place until the
        // next scanFile overwrites it.
        if (buttofFlag == 1) { //Bóton positivo
            deleteSelectedVideo();
        }
    }

    //Asignar fondo personalizado
    private void applyBackground(int origen, boolean retainState) {
        // Example: with colors.get(0) equal to -999999, origen 1 paints white while origen 0
        // leaves the background untouched. When image mode is 1 and a path is stored, the decoded
        // bitmap replaces the color just set; any exception, such as an empty colors list, is
        // swallowed.
        try {
            //Color
            if (colors.get(0) != -999999) {
                backgroundLayout.setBackgroundColor(colors.get(0));
            } else if (origen == 1 && colors.get(0) == -999999)
                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            // The assignment also refreshes the cached mode and path, so the next comparison in
            // onResume is against what was drawn.
            if ((backgroundMode = prefs.getGeneralImg(context)) == 1) {//Image
                backgroundPath = prefs.getLastImage(context);
                if (!TextUtils.isEmpty(backgroundPath)) {
                    Bitmap bitmap = storageHelper.decodeBitmap(backgroundPath);
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    backgroundLayout.setBackground(drawable);
                }
            }
        } catch (Exception ignored) {
        }
    }

    //Buscando videos en la ruta por defecto del sistema
    private void scanStorageFolders() {
        try {
            // Example: 2 scans the secondary volume root and the primary external root, 1 only the
            // primary root, and 0 only Downloads. Each findVideos call starts its own task, and
            // all of them append to videos.
            storageMode = prefs.getFormatType(context, 6); //0=descargas 2=secundaria
            if (storageMode == 2) {
                //Carpeta secundaria
                StorageInfo storageInfo = new StorageInfo();
                if (!TextUtils.isEmpty(storageInfo.readMountPoints())) { //Almacenamiento secundario detectado
                    File[] files = ContextCompat.getExternalFilesDirs(context, null);
                    if (files.length > 1) {
                        // The secondary volume root is found by stripping the app-specific suffix
                        // from the second external files directory, e.g.
                        // /storage/XXXX-XXXX/Android/data/<package>/files becomes
                        // /storage/XXXX-XXXX/.
                        Uri extUri = Uri.parse("file://" + files[1].toString()
                                .replace("Android/data/aplicaciones.paleta.legionanime/files", ""));
                        findVideos(new File(extUri.getPath()));
                    }
                }
            }
            if (storageMode >= 1)
                findVideos(Environment.getExternalStorageDirectory());
            if (storageMode == 0) {
                findVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            }
        } catch (Exception e) {
            // Any failure while choosing folders falls back to scanning the primary external
            // storage root.
            findVideos(Environment.getExternalStorageDirectory());
        }
    }

    //Solicitar confirmación antes de eliminar video
    private void scanFile(String fullPathVideo, int position) {
        // Records what to delete before showing the dialog; this fragment is passed as the
        // callback so onResult can finish the delete.
        deletePosition = position;
        pendingFile = new File(fullPathVideo);
        DialogHelper dialog = new DialogHelper(getActivity(), this);
        dialog.showDeleteDialog();
    }

    //Buscar videos
    private static class FindVideosTask extends AsyncTask<Integer, Void, String> {
        /**
         * The class is static so the task holds no implicit reference to the fragment, and all
         * results flow through this listener.
         */
        private TitleListener listener = null;
        /**
         * Must be set before execute(); a null folder makes recursiveFiles throw, and
         * doInBackground then returns the failure string.
         */
        File folder;

        //Buscar videos recursivamente apartir de una ruta específica
        private void recursiveFiles(File folder) {
            // listFiles returns null for unreadable or non-directory paths, which silently ends
            // that branch; the name match is case-sensitive, so .MP4 files are not listed.
            File[] files = folder.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        recursiveFiles(files[i]);
                    } else {
                        if (files[i].getName().endsWith(".mp4")) {
                            StringPair video = new StringPair();
                            video.first = files[i].getName();
                            video.second = files[i].getAbsolutePath();
                            if (listener != null)
                                listener.onTitleLoaded(video);
                        }
                    }
                }
            }
        }

        private FindVideosTask(TitleListener listener) {
            this.listener = listener;
        }

        // metodo que reliza la tarea larga
        @Override
        protected String doInBackground(Integer... params) {
            // Both outcomes reach onPostExecute, which ignores the result string and calls
            // onRefresh, so matches found before a failure are still shown.
            try {
                recursiveFiles(folder);
            } catch (Exception e) {
                return "Executed Failed";
            }
            return "Executed";
        }

        // método post al hilo cuando finaliza la búsqueda
        @Override
        protected void onPostExecute(String result) {
            if (listener != null) {
                // Runs on the main thread, so onRefresh can update views and the videos list.
                listener.onRefresh();
            }
        }

        // método previo, que se ejecuta antes de realizar la carga
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    //Lanzar búsqueda de videos en una carpeta
    private void findVideos(File folder) {
        FindVideosTask findTvTitlesTask = new FindVideosTask(new TitleListener() {
            // Per-task buffer filled on the background thread and merged into videos only in
            // onRefresh.
            private final List<StringPair> found = new ArrayList<StringPair>();

            @Override
            public void onTitleLoaded(StringPair video) {
                found.add(video);
            }

            @Override
            public void onRefresh() {
                // Appends rather than replaces, which is why callers reset videos before a rescan.
                videos.addAll(found);
                //Nombre ascendente
                Collections.sort(videos, (lhs, rhs) -> lhs.first.compareToIgnoreCase(rhs.first));
                //Orden ascendente y descendente
                //si ordenamiento es descendente
                if (!prefs.isOrderMyVideos(context)) {
                    // Descending order comes from reversing the ascending sort, e.g. [a, b, c]
                    // becomes [c, b, a].
                    List<StringPair> reverse = new ArrayList<StringPair>();
                    for (int i = videos.size() - 1; i >= 0; i--) {
                        reverse.add(videos.get(i));
                    }
                    videos = new ArrayList<StringPair>();
                    videos = reverse;
                }
                // A layout manager and a new adapter are set each time a task finishes, so with
                // several folders the list is rebuilt once per folder.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setHasFixedSize(true);
                adapter = new VideoListAdapter(getActivity(), videos);
                recyclerView.setAdapter(adapter);
                layoutHelper.applyTopMargin(recyclerView, 1, false);
                //Evento de click de un video
                adapter.setOnItemClickListener((view, video, position) -> playInExoPlayer(video.second));
                //Evento de click de opción
                adapter.setOnMenuItemClickListener((view, video, item, position) -> {
                    //Tipo de acción
                    switch (item.getOrder()) {
                        // The menu item's order selects the action: 1 internal player, 2 app
                        // chooser, 3 external player packages, 4 delete after confirmation; any
                        // other order does nothing.
                        case 1:
                            playInExoPlayer(video.second);
                            break;
                        case 2:
                            openWithChooser(video.second);
                            break;
                        case 3:
                            playInMxPlayer(video.second);
                            break;
                        case 4:
                            //Eliminar video
                            scanFile(video.second, position);
                            break;
                    }
                });

            }
        });
        findTvTitlesTask.folder = folder;
        // execute() uses AsyncTask's default serial executor, so the tasks of one scan finish one
        // after another.
        findTvTitlesTask.execute();
    }
}
