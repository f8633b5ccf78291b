package DAO;

/**
 * Base de los DAO de altas.
 */
public class BaseDAO {
}
