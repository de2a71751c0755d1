package co.elberio.PathCraft.model;

/** The arcane capacity one worn piece of a material grants. */
public record ArcaneCapacityDef(String material, int capacity) {
}
