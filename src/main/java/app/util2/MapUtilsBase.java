package app.util2;

/** Base of the MapUtils facade (its helpers are static in HashHelper and MapHelper). */
public class MapUtilsBase {
}
