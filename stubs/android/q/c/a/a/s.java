package q.c.a.a;

import java.io.Serializable;

/**
 * Stand-in for the EPUB reader's publication (the open book), handed between screens as the
 * "PUBLICATION" extra.
 */
public class s implements Serializable {
}
