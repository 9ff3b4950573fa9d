package unnamed;

/** The checked failure MessageSerializer may throw besides CharacterCodingException. */
public class aq extends Exception {
}
