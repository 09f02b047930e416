/*
 * Supplies fixed lists of Spanish nouns, one list per trial and set pair, through a single static
 * lookup with no shared state.
 */
package com.alsara.aprenvidaapp;

import java.util.ArrayList;

public class AprenvidaMemoryWords {
    /**
     * Trials 1 to 4 each have two sets, and every branch returns exactly fifteen words in a fixed
     * order. Any other pair, such as trial 5 or set 0, returns an empty list rather than null. A
     * new list is built on each call, so a caller can change it without affecting later calls.
     */
    public static ArrayList<String> words(int theTrial, int theSet) {
        ArrayList<String> words = new ArrayList<>();

        // In set 1 the word at a given position often shares its ending across trials; for
        // example, position 2 is Hacha, Mancha, Hucha and Ducha in trials 1 to 4.
        if (theTrial == 1 && theSet == 1) {
            words.add("Brazo");
            words.add("Cazo");
            words.add("Hacha");
            words.add("Cama");
            words.add("Avión");
            words.add("Oreja");
            words.add("Perro");
            words.add("Martillo");
            words.add("Silla");
            words.add("Carro");
            words.add("Ojo");
            words.add("Caballo");
            words.add("Puñal");
            words.add("Reloj");
            words.add("Moto");
        } else if (theTrial == 1 && theSet == 2) {
            words.add("Bota");
            words.add("Mono");
            words.add("Plato");
            words.add("Vaca");
            words.add("Dedo");
            words.add("Vestido");
            words.add("Araña");
            words.add("Taza");
            words.add("Abeja");
            words.add("Pie");
            words.add("Sombrero");
            words.add("Mosca");
            words.add("Olla");
            words.add("Ratón");
            words.add("Mano");
        } else if (theTrial == 2 && theSet == 1) {
            words.add("Cazo");
            words.add("Pato");
            words.add("Mancha");
            words.add("Cara");
            words.add("Camión");
            words.add("Oveja");
            words.add("Burro");
            words.add("Castillo");
            words.add("Tina");
            words.add("Barro");
            words.add("Oca");
            words.add("Camello");
            words.add("Pañal");
            words.add("Arroz");
            words.add("Foto");
        } else if (theTrial == 2 && theSet == 2) {

            // Lists are not disjoint: Brazo here also opens trial 1 set 1, and Cazo appears in
            // both trial 1 set 1 and trial 2 set 1.
            words.add("Chancla");
            words.add("Loro");
            words.add("Muro");
            words.add("Rata");
            words.add("Brazo");
            words.add("Tobillo");
            words.add("Cabaña");
            words.add("Casa");
            words.add("Cabeza");
            words.add("Río");
            words.add("Perchero");
            words.add("Boca");
            words.add("Placa");
            words.add("Jarrón");
            words.add("Pelo");
        } else if (theTrial == 3 && theSet == 1) {
            words.add("Pozo");
            words.add("Banco");
            words.add("Hucha");
            words.add("Rama");
            words.add("Reunión");
            words.add("Vieja");
            words.add("Tarro");
            words.add("Pestillo");
            words.add("Mesa");
            words.add("Zorro");
            words.add("Oso");
            words.add("Extraño");
            words.add("Dedal");
            words.add("Saco");
            words.add("Peto");
        } else if (theTrial == 3 && theSet == 2) {
            words.add("Gota");
            words.add("Polo");
            words.add("Vaso");
            words.add("Pata");
            words.add("Dado");
            words.add("Membrillo");
            words.add("Rebaño");
            words.add("Pesa");
            words.add("Cerveza");
            words.add("Púa");
            words.add("Mechero");
            words.add("Rosca");
            words.add("Plancha");
            words.add("Marrón");
            words.add("Reto");
        } else if (theTrial == 4 && theSet == 1) {
            words.add("Charco");
            words.add("Gato");
            words.add("Ducha");
            // Vaca also appears in trial 1 set 2.
            words.add("Vaca");
            words.add("Balón");
            words.add("Reja");
            words.add("Churro");
            words.add("Pastilla");
            words.add("Misa");
            words.add("Gorro");
            words.add("Ogro");
            words.add("Cigarro");
            words.add("Pedal");
            words.add("Barco");
            words.add("Voto");
        } else if (theTrial == 4 && theSet == 2) {
            words.add("Soga");
            words.add("Palo");
            words.add("Arco");
            words.add("Bala");
            words.add("Duda");
            words.add("Ladrillo");
            words.add("Pestaña");
            words.add("Lista");
            words.add("Cereza");
            words.add("Rey");
            words.add("Librero");
            words.add("Casco");
            words.add("Puerta");
            words.add("Melón");
            words.add("Ropa");
        }

        // Stays empty when no branch matched the trial and set pair.
        return words;
    }
}
