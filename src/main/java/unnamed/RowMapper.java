package unnamed;

/** datatransport SQLiteEventStore's Function: a step run on the database. */
public interface RowMapper {
    Object apply(Object db);
}
