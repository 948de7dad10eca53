package cz.zenvovan.fulltext.clustering;

/**
 * tato casc modelu zatim nebude asi implementovana - nebudou existovat zadne regularizatory
 */
public interface Regularizer {

}
