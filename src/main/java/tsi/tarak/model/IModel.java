package tsi.tarak.model;

/**
 * Class representing the general model.
 */
public class IModel {
}
