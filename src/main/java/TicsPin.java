/**
 * Holds one pin's owner, id and display name, set by the constructor.
 */
class TicsPin {
	String owner, id, name;
	TicsPin(String owner,String id,String name){this.owner=owner;this.id=id;this.name=name;}
}
