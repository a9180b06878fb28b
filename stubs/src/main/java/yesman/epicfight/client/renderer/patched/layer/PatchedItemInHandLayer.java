package yesman.epicfight.client.renderer.patched.layer;

/** Plain stand-in for Epic Fight's held-item render layer; nothing is rendered here. */
public class PatchedItemInHandLayer {
}
