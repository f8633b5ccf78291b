package DAO;

/**
 * Base de los DAO de altas.
 */
public class DAO_2 {
}
