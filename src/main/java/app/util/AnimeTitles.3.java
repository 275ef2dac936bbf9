package app.util;

/**
 * Holds a fixed set of help entries shown to users; the class keeps no state and exposes nothing
 * public in this file.
 */
public class AnimeTitles {

    // Frequently asked questions, each written as "title--answer".
    private static String[] QuestionAnswer(){
        // Each entry must contain the "--" separator exactly once for a split on "--" to yield a
        // title and an answer; splitting on the first occurrence only would still be needed if an
        // answer ever contained "--". The separator is two hyphens, so single hyphens inside
        // answers, as in "FHD-" or "Fhd-embed", do not break the split. Answers may contain
        // newlines, as the video troubleshooting entry does, so whatever renders them must handle
        // multi-line text. One answer refers to "pregunta #2", so reordering entries can make that
        // cross-reference point at the wrong question. The trailing comma after the last entry is
        // allowed by Java array initializers and adds no empty element, so the array holds exactly
        // nineteen strings.
        String[] list={
                "Apóyanos--Si da clic y acepta los siguientes permisos. Recolectaremos datos de forma anónima para mejora del servicio. Puede desactivarlo en todo momento.",
                "Ayuda--Si gusta puede apoyarnos compartiendo la app así como leer el apartado de preguntas frecuentes ubicado en icono de ayuda del menú lateral izquierdo.",
                "¿Sabías qué..?--Naruto Shippuden en doblaje latino solamente llego hasta el 112 y ninguna productora se interesó en continuarlo.",
                "Cambia el diseño--Desde el icono de pincel puedes cambiar formas y colores para cada sección",
                "Audio Latino--En Directorio filtrando por género encontrarás Latino y Castellano",
                "Guarda tu información--Si inicia sesión y acepta la sincronización podrá mantener tus Favoritos y más respaldados.",
                "Cambio de calidad--F3, Frive , FCloud y los FHD- te permitirán el cambio.",
                "Los Top o Mejores--Si vas a Directorio y filtrar por Orden -> Mejor Calificado o Más Visito podrás hacer tus tops, recuerda que también lo puedes combinar con otros filtros como año, temporada, género, etc.",
                "Categorías--Están en el apartado de Directorio debajo del botón de Ocultar Filtros verá una etiqueta que dice Género",
                "Notificaciones--En la sección Mis Notificaciones podrá ver las notificaciones generales que llegan a la app así como las que recibe por episodios de anime Favorito.",
                "¿No llegan notificaciones de Favoritos?--Intentar re-instalar actualizaciones de google play services luego reiniciar dispositivo posteriormente volver a marcar el favorito del cual desea ser notificado.",
                "¿Cuándo sale x película?--Es necesario para la comunidad tener el dvd el cual tarda aproximadamente hasta 6 meses o más en salir.",
                "¿Problemas con descargas?--Revisar no tener activado modo ahorrador de batería o limitador pues este puede bloquear descargas, en caso de usar con advanced downloader manager verificar aceptar permisos de almacenamiento en esa app. Otro caso pudiera ser el proveedor seleccionado , lo que puede hacer es intentar otro como F0 mega, Fhd-embed ,etc.",
                "Transmitir a T.V--Dentro de los proveedores una vez detectado el enlace o reproduciendo vídeo saldrá el icono de una televisión , este le pedirá instalar una app externa que hará toda la magia para ver en tv dlna, xbox one, roku y otros.",
                "Series Prohibidas--Algunas series no pueden estar en el cátalogo informativo ya sea por normas de la tienda o requisiciones de esta u otras entidades.",
                "¿La app se cierra inmeditamente?--Pruebe cambiando el Tipo de Optimizado (imagen) desde configuraciones (icono engrane del menú lateral izquierdo).",
                "¿Sabías qué (comentarios)...?--Puede comentar tanto por serie como episodio, en el icono que parece un mensaje de conversación.",
                "¿Problemas con vídeo?--=== Recomendaciones ===\n" +
                        "Puede hacer alguna de las siguientes operaciones:\n" +
                        "\n" +
                        "Revisar tener la app en versión 1.1.4.4 o superior\n" +
                        "Usar los dns de Google (son mejores para vídeos)\n" +
                        "Usar app de vídeo externa por medio del icono de play morado de la parte superior.\n" +
                        "Intentar con otro proveedor de vídeo como FHD-Embed,FJK,F0 (mega) etc.\n" +
                        "Bajar la calidad al vídeo ya sea 480,360 o 144p (Leer pregunta #2 del apartado de preguntas frecuentes)\n" +
                        "Actualizar la app Chrome así como también borrar temporales de la misma y reiniciar el teléfono.\n" +
                        "Variar entre el reproductor nativo, el del proveedor y con app externa.\n" +
                        "Borrar temporales de su dispositivo android y borrar cache de la app.\n" +
                        "Revisar que su dispositivo no esté en modo limitador (ahorro de batería) o que tenga suficiente batería ya que ciertos dispositivos android a veces limita los vídeos cuando se presentan esas condiciones.\n" +
                        "En caso de los que incian con \"FHD-\" o \"F1A\" intentar nuevamente con el icono de refrescar morado ubicado en parter superior dentro del proveedor.\n" +
                        "Si el problema persiste revise su conexión a red que no hayan usuarios haciendo operaciones que afecten la visualización de vídeos como son múltiples descargas o pesadas, servicios de streaming alto,etc.\n" +
                        "\n" +
                        "Recuerde que hay un icono de banderita para informarnos si un proveedor marca algún mensaje de no existente o similar.\n" +
                        "\n" +
                        "Nota: En caso de que le salga un T1 en vez de FHD-Embed, F3, etc favor de contactar directamente al mail contacto@correo.example para darle seguimiento, por tienda no es posible dar un seguimiento correcto.",
                "Fechas de próximos episodios--Estás son aproximadas, normalmente se basa en que sale 1 vez por semana en Japón pero por factores externos como ciclones, virus, programas especiales pueden retrasar o cambiar su fecha.",

        };
        // A new array is built on every call, so a caller that modifies the returned array does
        // not affect later calls; this also means repeated calls allocate each time rather than
        // sharing one copy.
        return list;
    }

}
