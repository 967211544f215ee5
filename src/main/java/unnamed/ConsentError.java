/*
 * Enumerates two consent error values, INIT_TCF_ERROR and RESET_GVL_FAILURE.
 */
package unnamed;

public enum ConsentError{

	INIT_TCF_ERROR,
    RESET_GVL_FAILURE
}
