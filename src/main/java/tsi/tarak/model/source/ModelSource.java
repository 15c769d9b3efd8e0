package tsi.tarak.model.source;

/**
 * Interface representing a model source.
 */
public interface ModelSource {
}
