/*
 * Serializable nesting of holder, then item, then a list of details, each detail carrying a name
 * and a description. All three classes expose only getters, and nothing here assigns their fields.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class ItemHolder implements Serializable {

    private Item item;

    public Item getItem() {
        return this.item;
    }

    /**
     * Item and ItemDetail are inner rather than static classes, so each instance holds a reference
     * to its enclosing instance, which serialization writes as well.
     */
    public class Item implements Serializable {

        private List<ItemDetail> list;

        public List<ItemDetail> getList() {
            return this.list;
        }

        public class ItemDetail implements Serializable {

            private String description;
            private String name;

            public String getDescription() {
                return this.description;
            }

            public String getName() {
                return this.name;
            }

        }

    }

}
