/*
 * Declares an empty baseline class with no fields or methods.
 */
package es.belravel.nlp.weps.weps3.task2.baselines;

public class CosineWithHomePage {
}
