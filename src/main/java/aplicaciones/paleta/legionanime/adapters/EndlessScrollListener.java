package aplicaciones.paleta.legionanime.adapters;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Adaptador Scrollable
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // El número de elementos bajo el scroll.
    private int visibleThreshold = 5;
    // La página actual.
    private int currentPage = 0;
    // Total de elementos escuchados en la vista donde se aplicará el scroll "infinito".
    private int previousTotal = 0;
    // Verifica cuando se está ejecutando un callback.
    private boolean loading = true;
    // Página por defecto.
    private int startingPage = 0;

    // Administrador de diseño, el administrador se usara para monitorear por los eventos de scrolleo del usuario.
    RecyclerView.LayoutManager layoutManager;


    // Constructor por defecto, útil para listas con columnas:LinearLayout
    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    // Constructor por defecto, útil para rejillas: GridLayout.
    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // With a grid, the threshold is counted in rows. For example, 5 rows in 3 columns gives 15
        // items.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    // Método llamado cuando el "scroll" ha cambiado su posición "y".
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Stays 0 for any other layout manager, so loading then depends only on the threshold
        // compared with the total count.
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = findMaxPosition(lastVisibleItemPositions);
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // Si el número de elementos total ha sido cambiado
        // y dado que se supone que dejarán de cargarse los nuevos objetos.
        // Nos gustaría empezar a cargar la página siguiente de la lista de objetos.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // Si todavía esta cargando y el número de elementos cambio que termino de cargar
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        //Si no está cargando, y hemos terminado con los elementos de "visibleThreshold",
        // entonces necesitamos cargar más elementos.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    // Definir el método de "onLoadMore" es responsable de cargar más datos.
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public int findMaxPosition(int[] lastVisibleItemPositions) {
        // An empty array returns 0.
        int max = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                max = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > max) {
                max = lastVisibleItemPositions[i];
            }
        }
        return max;
    }
}
